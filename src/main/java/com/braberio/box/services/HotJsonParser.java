/*
 * Downloads the hot-words JSON from HOT_WORDS_URL and converts it into a flat list of Group
 * objects, each carrying its Items. getHotJson turns any failure into "", and parserHotJson turns
 * any malformed input into a shorter or empty list, so neither method throws.
 */
package com.braberio.box.services;

import com.braberio.box.conf.AppConf;
import com.braberio.box.models.Group;
import com.braberio.box.models.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotJsonParser {

	/**
	 * 获取热词的json
	 * @return
	 */
	public static String getHotJson() {
		String address = AppConf.HOT_WORDS_URL;
		String responseJson = "";
		// Errors are printed and swallowed, which leaves responseJson as "".
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(address);
			try {
				HttpResponse response = httpclient.execute(httpget);
				responseJson = EntityUtils.toString(response.getEntity(),
						"utf-8");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseJson;
	}

	/**
	 * 将json转换为list<group>
	 * @param jsonString
	 * @return
	 */
	public static List<Group> parserHotJson(String jsonString) {
		List<Group> groupList = new ArrayList<Group>();
		JSONArray tabs;
		JSONArray groups;
		JSONObject jObj;
		try {
			// On a parse failure the text is retried from its first '{', skipping any leading
			// characters. For "" there is no '{', so substring(-1) throws and the outer catch
			// returns an empty list.
			try {
				jObj = new JSONObject(jsonString);
			} catch (Exception e) {
				String jsonstring = jsonString.substring(jsonString.indexOf('{'));
				jObj = new JSONObject(jsonstring);
			}
			tabs = jObj.getJSONArray("tabs");
			// Groups from all tabs go into one list, and a tab's id survives only as each item's
			// tableId.
			for (int i = 0; i < tabs.length(); i++) {
				JSONObject tab = tabs.optJSONObject(i);
				groups = tab.getJSONArray("groups");
				for (int j = 0; j < groups.length(); j++) {
					int tabId = tab.getInt("id");
					JSONObject group = groups.optJSONObject(j);
					Group groupObj = new Group();
					int groupId = group.getInt("id");
					String groupName = group.getString("name");
					String groupIcon = group.getString("icon");
					groupObj.id = groupId;
					groupObj.name = groupName;
					groupObj.icon = groupIcon;

					// Every item must have all eight fields read below. If one is missing, an
					// exception is thrown, the current group is dropped and parsing stops, but
					// groups already added are kept.
					JSONArray items = group.getJSONArray("items");
					List<Item> itemList = new ArrayList<Item>();
					for (int k = 0; k < items.length(); k++) {
						JSONObject item = items.optJSONObject(k);
						Item itemObj = new Item();
						int itemId = item.getInt("id");
						String itemName = item.getString("name");
						String itemIcon = item.getString("icon");
						String itemUrl = item.getString("url");
						String itemDesc = item.getString("desc");
						int itemRank = item.getInt("rank");
						int itemCols = item.getInt("cols");
						int itemHot = item.getInt("hot");
						itemObj.id = itemId;
						itemObj.name = itemName;
						itemObj.icon = itemIcon;
						itemObj.url = itemUrl;
						itemObj.desc = itemDesc;
						itemObj.rank = itemRank;
						itemObj.cols = itemCols;
						itemObj.hot = itemHot;
						// iconbig, image and type are never set here and keep their defaults.
						itemObj.groupId = groupId;
						itemObj.tableId = tabId;
						itemList.add(itemObj);
					}
					groupObj.items = itemList;
					groupList.add(groupObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupList;

	}

}
