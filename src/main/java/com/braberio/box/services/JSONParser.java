/*
 * Downloads a JSON document from a configured URL and turns it into a tree of Table objects, each
 * holding Group objects, which in turn hold Item objects. getJson returns the raw body text, or an
 * empty string when the request fails. parserJson walks the "tabs", "groups" and "items" arrays in
 * that order, copying each field and stamping every item with its group and table ids. main chains
 * the two calls and prints every field for a manual check.
 */
package com.braberio.box.services;

import com.braberio.box.conf.AppConf;
import com.braberio.box.models.Group;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;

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

public class JSONParser {
    
    /**
     * Protocol and I/O failures are printed and swallowed, so callers get "" instead of an
     * exception; passing that "" to parserJson makes it throw.
     */
    public static String getJson() {
    	String url = AppConf.DATA_URL;
    	String line = "";
    	try {			
    		HttpClient hc = new DefaultHttpClient();					
    		HttpGet hg = new HttpGet(url);
    		
			try {
				HttpResponse hr = hc.execute(hg);
				line = EntityUtils.toString(hr.getEntity(), "utf-8");
			} catch (ClientProtocolException e) {				
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();					
			} 
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return line;
    }
    
    /**
     * Tables, groups and items keep their document order. A missing key makes getInt, getString or
     * getJSONArray throw, and that exception leaves the method because only the first parse is
     * caught.
     */
    public static List<Table> parserJson(String json) throws Exception { 
	    	List<Table> tables = new ArrayList<Table>();
	    	JSONObject jsonObj = null;
	    	try
	    	{
	    		jsonObj = new JSONObject(json); 
	    	}
	    	catch (Exception e) {
	    		// When the text does not parse, everything before the first '{' is dropped and
	    		// parsing is tried once more, e.g. abc{"tabs":[]} becomes {"tabs":[]}; text with
	    		// no '{' makes indexOf return -1 and substring throw.
	    		json = json.substring(json.indexOf('{'));
	    		jsonObj = new JSONObject(json);
	    	}
	    	JSONArray tableArray = jsonObj.getJSONArray("tabs");
	    	for (int i = 0; i < tableArray.length(); i++) {
	    	    JSONObject tableJsonObj = tableArray.optJSONObject(i);
	    	    Table table = new Table();
	    	    
	    	    int tableId = tableJsonObj.getInt("id");
	    	    String tableTitle = tableJsonObj.getString("title");
	    	    table.id = tableId;
	    	    table.title = tableTitle;
	    	    
	    	    JSONArray groupArray = tableJsonObj.getJSONArray("groups");
	    	    
	    	    List<Group> groupList = new ArrayList<Group>();
	    	    
	    	    for (int j = 0; j < groupArray.length(); j++) {
	    		    JSONObject groupJsonObj = groupArray.optJSONObject(j);
	    		    Group group = new Group();
	    		    
	    		    int groupId = groupJsonObj.getInt("id");
	    		    String groupName = groupJsonObj.getString("name"); 
	    		    String groupIcon = groupJsonObj.getString("icon"); 
	    		    group.id = groupId;
	    		    group.name = groupName;
	    		    group.icon = groupIcon;
	    		    
	    		    JSONArray itemArray = groupJsonObj.getJSONArray("items");
	    		    List<Item> itemList = new ArrayList<Item>();
	    		    for (int k = 0; k < itemArray.length(); k++) {
	    			    JSONObject itemJsonObj = itemArray.optJSONObject(k);
	    			    Item item = new Item();
	    			    
	    			    int itemId = itemJsonObj.getInt("id");
	    			    String itemName = itemJsonObj.getString("name");
	    			    String itemIcon = itemJsonObj.getString("icon");
	    			    String url = itemJsonObj.getString("url"); 
	    			    String itemDesc = itemJsonObj.getString("desc"); 
	    			    int rank = itemJsonObj.getInt("rank");
	    			    int cols = itemJsonObj.getInt("cols");
	    			    int hot = itemJsonObj.getInt("hot");
	    			    
	    			    item.id = itemId;
	    			    item.name = itemName; 
	    			    item.icon = itemIcon; 
	    			    item.url = url; 
	    			    item.desc = itemDesc; 
	    			    item.rank = rank;
	    			    item.cols = cols;
	    			    item.hot = hot; 
	    			    // Copying the enclosing ids means a single item records which group and
	    			    // table it came from, without the rest of the tree.
	    			    item.groupId = groupId;
	    			    item.tableId = tableId;	    			    
	    			    itemList.add(item);
	    		    }
	    		    group.items = itemList;	    		    
	    		    groupList.add(group);
	    	   }
	    	   table.groups = groupList;
	    	   tables.add(table);
	        }
	        		
			return tables;
   }

	/**
	 * Fetches and parses the data, then prints each table, group and item field on its own line,
	 * depth first.
	 */
	public static void main(String[] args) {
		String json = getJson();
		try {
			List<Table> tables = parserJson(json);
			for (Table t : tables) {		    	 
			    System.out.println(t.id);
			    System.out.println(t.title);
			    List<Group> groups = t.groups;
			    for (Group g : groups) {
				    System.out.println(g.id);
				    System.out.println(g.name);
				    System.out.println(g.icon);
	
				    List<Item> items = g.items; 
				    for (Item i : items) {
					    System.out.println(i.id);
					    System.out.println(i.name);
					    System.out.println(i.icon);
					    System.out.println(i.url);
					    System.out.println(i.desc);
					    System.out.println(i.rank);
					    System.out.println(i.cols);
					    System.out.println(i.hot);
				    }
			    }
		    }
		} catch (Exception e) {			
			e.printStackTrace();
		}		
	}
}
