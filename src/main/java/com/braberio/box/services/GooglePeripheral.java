/*
 * Looks up places near a coordinate through a Google Maps KML query and turns the reply into
 * GoogleInfo objects. getXmlInfos returns the raw KML text, which is passed to parserXml, and main
 * chains the two for a manual run. Network failures surface as RuntimeException, while parse
 * failures only cut the result list short.
 */
package com.braberio.box.services;

import com.braberio.box.models.GoogleInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Google query.
 *
 */
public class GooglePeripheral {

	/**
	 * 获取周边的所有信息
	 *
	 * @param lat      纬度
	 * @param lng      经度
	 * @param keyword  关键字
	 * @param start    开始的位置
	 * @return
	 */
	public static String getXmlInfos(String lat, String lng, String keyword, int start) {
		String responseXml = "";
		// UTF-8 is always supported, so this catch is not reached in practice and the keyword is
		// sent percent-encoded.
		try {
			keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		// lat and lng go in unencoded; start is passed through as the query's starting position.
		String address = "http://ditu.google.cn/maps?near=" + lat + "%2C+"
				+ lng + "&geocode=&q=" + keyword
				+ "&vps=1&f=li&output=kml&dq=&jsv=315d&sll=&sspn=" +
				"0.006295%2C0.008262&start=" + start + "&brcurrent=";
		try {
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(in, "utf-8"));
			String tempLine = rd.readLine();
			StringBuffer tempStr = new StringBuffer();
			String crlf = System.getProperty("line.separator");
			while (tempLine != null) {
				// Each line is also echoed to standard output as it is read.
				System.out.println(tempLine);
				tempStr.append(tempLine);
				tempStr.append(crlf);
				tempLine = rd.readLine();
			}
			responseXml = tempStr.toString();
			rd.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request is not handed on as an empty result.
			throw new RuntimeException(e);
		}

		return responseXml;

	}

	/**
	 * 解析response Xml
	 *
	 * @param xml
	 * @return
	 */
	public static List<GoogleInfo> parserXml(String xml) {
		// Pull-parses the KML. A Placemark start tag opens a fresh GoogleInfo, its name, Snippet
		// and coordinates children fill it, and the Placemark end tag adds it to the list.
		List<GoogleInfo> googleInfos = new ArrayList<GoogleInfo>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// getBytes and InputStreamReader both use the platform default charset, so the text
			// round-trips unchanged.
			parser.setInput(new InputStreamReader(new ByteArrayInputStream(xml
					.getBytes())));
			// Starts non-null, so name or coordinates tags before the first Placemark write into
			// an object that is never added.
			GoogleInfo googleInfo = new GoogleInfo();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						String localName = parser.getName();
						if ("Placemark".equalsIgnoreCase(localName)) {
							// 实例化一个googleInfo
							googleInfo = new GoogleInfo();
						}
						// This is null between a Placemark end and the next Placemark start, so
						// stray tags there are skipped.
						if (googleInfo != null) {
							if ("name".equalsIgnoreCase(localName)) {
								String name = parser.nextText();
								googleInfo.name = name;
							} else if ("Snippet".equalsIgnoreCase(localName)) {
								// Address and phone are set only when the snippet splits into at
								// least two parts on "<br/>"; otherwise both stay null.
								String[] infos = parser.nextText().split("<br/>");
								if (infos.length > 1) {
									googleInfo.address = infos[0];
									googleInfo.telephone = infos[1];
								}
							} else if ("coordinates".equalsIgnoreCase(localName)) {
								// KML coordinates are longitude first, then latitude, then an
								// optional altitude, which is ignored here.
								String[] latlngs = parser.nextText().split(",");
								if (latlngs.length > 1) {
									googleInfo.longtitude = Double
											.parseDouble(latlngs[0]);
									googleInfo.latitude = Double
											.parseDouble(latlngs[1]);
								}
							}
						}
					}
					break;
					case XmlPullParser.END_TAG: {
						if ("Placemark".equalsIgnoreCase(parser.getName())) {
							googleInfos.add(googleInfo);
							googleInfo = null;
						}
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any parse error ends the loop, and the placemarks completed before it are still
			// returned.
			e.printStackTrace();
		}
		return googleInfos;

	}

	public static void main(String[] args) throws Exception {
		String xml = getXmlInfos("39.915925", "116.448040", "周边", 0);
		List<GoogleInfo> googleInfos = parserXml(xml);
		for (GoogleInfo googleInfo : googleInfos) {
			System.out.println(googleInfo.name);
			System.out.println(googleInfo.address);
			System.out.println(googleInfo.telephone);
			System.out.println(googleInfo.latitude);
			System.out.println(googleInfo.longtitude);
			System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		}
	}
}
