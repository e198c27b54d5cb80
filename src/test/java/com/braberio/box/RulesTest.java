/*
 * Robolectric unit tests of the rules that screens and other tests depend on. They cover how
 * BoxApp's history and favourites lists treat repeats, cap their length and persist; how tables
 * round-trip through DataSerializer and DataDeserializer; LocationMgr's distance formula; polyline
 * decoding; and point dropping when MapViewWrapper draws a route. restart checks persistence: it
 * builds a second BoxApp on the first one's base context, so its lists come from storage rather
 * than memory.
 */
package com.braberio.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.braberio.box.models.Group;
import com.braberio.box.models.Item;
import com.braberio.box.models.Table;
import com.braberio.box.services.GoogleDirections;
import com.braberio.box.utils.DataDeserializer;
import com.braberio.box.utils.DataSerializer;
import com.braberio.box.utils.LocationMgr;
import com.braberio.box.utils.MapViewWrapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Item names in list order, so lists can be compared by name.
	 */
	static List<String> names(List<Item> items) {
		List<String> out = new ArrayList<String>();
		for (Item i : items) out.add(i.name);
		return out;
	}

	/** A new BoxApp on the same storage, as after the app is restarted. */
	static BoxApp restart(BoxApp app) {
		// The BoxApp is constructed directly and attached by reflection, because attachBaseContext
		// is protected. No onCreate is called on it.
		BoxApp fresh = new BoxApp();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
				ClassParameter.from(Context.class, app.getBaseContext()));
		return fresh;
	}

	@Test
	public void historyAndFavouritesMoveARepeatedUrlToTheFrontAndSurviveARestart() {
		Support.offline();
		Support.launch();
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		List<Function<BoxApp, List<Item>>> lists = List.of(BoxApp::getHistoryList, BoxApp::getFavoritesList);
		for (int kind = 0; kind < 2; kind++) {
			// The third url differs from the first only in case and surrounding spaces, and counts
			// as the same url. The newer 甲二 replaces 甲 and moves to the front, giving 甲二, 乙.
			for (Item item : new Item[] { Support.item("甲", "http://a.example.com/"), Support.item("乙", "http://b.example.com/"),
					Support.item("甲二", " HTTP://A.example.com/ ") }) {
				if (kind == 0) app.addToHistory(item); else app.addToFavorites(item);
			}
			assertEquals(List.of("甲二", "乙"), names(lists.get(kind).apply(app)));
			assertEquals(List.of("甲二", "乙"), names(lists.get(kind).apply(restart(app))));
			// Added to before its list is loaded, as when the browser is the first screen shown.
			BoxApp later = restart(app);
			Item again = Support.item("甲三", "http://a.example.com/");
			// Adding 甲三 before the list is read must still merge with the stored entries rather
			// than replace them: 甲三 takes 甲二's place and 乙 stays.
			if (kind == 0) later.addToHistory(again); else later.addToFavorites(again);
			assertEquals(List.of("甲三", "乙"), names(lists.get(kind).apply(later)));
			assertEquals(List.of("甲三", "乙"), names(lists.get(kind).apply(restart(later))));
		}
	}

	@Test
	public void historyKeepsTheLatestThirtyVisits() {
		Support.offline();
		Support.launch();
		BoxApp app = (BoxApp) RuntimeEnvironment.getApplication();
		// Adds 32 visits; the newest comes first. 站32 is at index 0 and 站3 at index 29, with 站1
		// and 站2 dropped, both in memory and after a restart.
		for (int i = 1; i <= 32; i++) {
			app.addToHistory(Support.item("站" + i, "http://" + i + ".example.com/"));
		}
		for (List<Item> history : List.of(app.getHistoryList(), restart(app).getHistoryList())) {
			assertEquals(30, history.size());
			assertEquals("站32", history.get(0).name);
			assertEquals("站3", history.get(29).name);
		}
	}

	@Test
	public void tablesSurviveTheirRoundTripThroughTheDataFile() {
		// The table exercises unset fields. The group's unset icon comes back as an empty string,
		// and the group with no items and the blank second table come back with empty lists. Three
		// arbitrary bytes make deserializeTables return null.
		Table table = new Table();
		table.id = 44;
		table.title = "常用网址";
		Group group = new Group();
		group.id = 3;
		group.name = "小说阅读";
		group.items = List.of(Support.item("书城", "http://books.example.com/"));
		group.items.get(0).cols = 3;
		Group empty = new Group();
		empty.id = 4;
		table.groups = List.of(group, empty);
		List<Table> back = DataDeserializer.deserializeTables(
				new ByteArrayInputStream(DataSerializer.serializeTables(List.of(table, new Table()))));
		assertEquals(2, back.size());
		assertEquals("常用网址", back.get(0).title);
		assertEquals("小说阅读", back.get(0).groups.get(0).name);
		assertEquals("", back.get(0).groups.get(0).icon);
		assertEquals("http://books.example.com/", back.get(0).groups.get(0).items.get(0).url);
		assertEquals(3, back.get(0).groups.get(0).items.get(0).cols);
		assertEquals(List.of(), back.get(0).groups.get(1).items);
		assertEquals(List.of(), back.get(1).groups);
		assertNull(DataDeserializer.deserializeTables(new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
	}

	@Test
	public void distanceIsInMetresOnTheLocalScale() {
		// Metres per degree along a meridian on a sphere of radius 6371229 m, about 111,199 m.
		double degree = 6371229 * Math.PI / 180;
		assertEquals(degree, LocationMgr.obtainDistance(39.0, 116.0, 40.0, 116.0), 0.1);
		// At latitude 60° the test expects half that for one degree of longitude, cos 60° being
		// 0.5.
		assertEquals(degree / 2, LocationMgr.obtainDistance(60.0, 10.0, 60.0, 11.0), 0.1);
		assertEquals(0.0, LocationMgr.obtainDistance(39.9, 116.4, 39.9, 116.4), 0.0);
	}

	@Test
	public void polylinesDecodeToTheirPoints() throws Exception {
		// The encoded string decodes to three latitude, longitude pairs, each matched to within
		// 1e-9.
		List<double[]> points = GoogleDirections.decodePolyLine("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
		assertEquals(3, points.size());
		assertArrayEquals(new double[] { 38.5, -120.2 }, points.get(0), 1e-9);
		assertArrayEquals(new double[] { 40.7, -120.95 }, points.get(1), 1e-9);
		assertArrayEquals(new double[] { 43.252, -126.453 }, points.get(2), 1e-9);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void routeDrawingDropsPointsOnOneLineOrOnOnePixel() {
		// At zoom 15 on a 480×600 layout the route runs north, repeats a point, continues north
		// and repeats again, then turns east.
		MapViewWrapper map = new MapViewWrapper(Robolectric.buildActivity(LocationOnMap.class).get());
		map.layout(0, 0, 480, 600);
		map.setZoomLevel(15);
		map.setMapCenter(39900000, 116400000);
		// Straight north with a repeated point, then a turn east.
		map.addLine(new int[] { 39900000, 39902000, 39902000, 39904000, 39904000 },
				new int[] { 116400000, 116400000, 116400000, 116400000, 116402000 });
		// drawPath is overridden to capture each Path instead of painting it, so the route's
		// vertices can be counted.
		List<Path> drawn = new ArrayList<Path>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				drawn.add(path);
			}
		};
		map.getOverlays().get(0).draw(canvas, map, false);
		// approximate returns three floats per point: fraction, x and y. For straight segments,
		// length / 3 is the vertex count.
		float[] corners = drawn.get(0).approximate(0.5f);
		// Start, turn and end are kept; the point on the straight and the repeated one are not.
		assertEquals(3, corners.length / 3);
	}
}
