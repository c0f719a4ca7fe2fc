/*
 * Builds a game mode's JSON by hand, parses it with GameModeViewManager.getGameModeEntity, and
 * checks the result. The entities from every category come back as typed subclasses sorted by
 * drawPriority. Scenario lists are kept apart from the default list, and the speech command string
 * becomes named points. The element helper writes the fields every element shares, and each
 * category adds only its own fields through the extra string.
 */
package com.calberio.autoconfig.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calberio.autoconfig.entity.GameModeEntity;
import com.calberio.autoconfig.entity.JoystickEntity;
import com.calberio.autoconfig.entity.KeyMapEntity;
import com.calberio.autoconfig.entity.MapEntity;
import com.calberio.autoconfig.entity.PointMapEntity;
import com.calberio.autoconfig.entity.ScenarioChangeKeyMapEntity;
import com.calberio.autoconfig.entity.SwitchMapEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mode's JSON and its map entities, as GameModeDataManager reads them. */
@RunWith(RobolectricTestRunner.class)
public class GameModeParseTest {
	/**
	 * The name fills id, name and the one background URL. Extra is pasted just before the closing
	 * brace, so it must be empty or start with a comma. The flag is 8 when extra contains "switch"
	 * and 0 otherwise. For example, element("logo", "imageView", 5, "") yields flag 0 and
	 * background "logo.png".
	 */
	private static String element(String name, String type, int priority, String extra) {
		return "{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"drawPriority\":" + priority
				+ ",\"flag\":" + (extra.contains("switch") ? 8 : 0) + ",\"effectType\":\"\",\"effectDescription\":\"\","
				+ "\"backgroundUrl\":[{\"url\":\"" + name + ".png\"}],\"sourceWidth\":100,\"sourceHeight\":50,"
				+ "\"sourceLeft\":10,\"sourceTop\":20" + extra + "}";
	}

	@Test
	public void entitiesByCategoryInDrawOrderWithScenariosAndSpeechCommands() {
		// displayView sits at the top level, while the joystick, pointMap and keyMap lists sit
		// under "stick". The drawPriority values are stick 1, groups 2, fire 3, up 4 and logo 5.
		// The "next" element (priority 0) exists only in scenario "1". speechCommand holds two
		// ';'-separated entries: "js" with spaces around its commas, and "sc" with a single
		// number.
		String json = "{\"appId\":\"a\",\"appDescription\":\"\",\"modeId\":\"m\",\"modeDescription\":\"\","
				+ "\"sourceScreenWidth\":1280,\"sourceScreenHeight\":720,\"targetScreenWidth\":1920,\"targetScreenHeight\":1080,"
				+ "\"thumbnailUrl\":\"t.png\",\"baseUrl\":\"http://autoconfig.example/\",\"toggle\":33,"
				+ "\"speechCommand\":\"js , 1600,800 ; sc,300\","
				+ "\"displayView\":[" + element("logo", "imageView", 5, "") + "],"
				+ "\"stick\":{\"ereaMap\":[" + element("stick", "joystickWidget", 1,
						",\"targetWidth\":200,\"targetHeight\":200,\"targetOffsetX\":300,\"targetOffsetY\":700,\"responseDistance\":50,"
						+ "\"bollLimitDistance\":80,\"bollWidth\":40,\"bollHeight\":40") + "],"
				+ "\"pointMap\":[" + element("fire", "remote_imageButton", 3,
						",\"targetOffsetX\":[{\"value\":1600},{\"value\":1700}],\"targetOffsetY\":[{\"value\":800}]") + "],"
				+ "\"keyMap\":[" + element("groups", "remote_command_imageButton", 2, ",\"keyValue\":206,\"switch\":\"2,1,2\"")
				+ "," + element("up", "remote_key_imageButton", 4, ",\"keyValue\":103,\"group\":1") + "]},"
				+ "\"scenario\":[{\"key\":\"1\",\"stick\":{\"keyMap\":["
				+ element("next", "local_key_imageButton", 0, ",\"keyValue\":111,\"nextScenarioKey\":\"2\"") + "]}}]}";
		GameModeEntity mode = GameModeViewManager.getInstance().getGameModeEntity(json);

		assertEquals("m", mode.getModeId());
		assertEquals(33, mode.getToggle());
		List<MapEntity> list = mode.getMapEntityList();
		String order = "";
		for (MapEntity e : list) {
			order += e.getName() + " ";
		}
		// The order follows drawPriority and not JSON order: logo comes first in the JSON but last
		// here. The scenario-only "next" element, despite its lower priority of 0, does not appear
		// in the default list.
		assertEquals("stick groups fire up logo ", order);
		// Asking for the default scenario key returns a list equal to the full entity list.
		assertEquals(list, mode.getMapEntityListByScenarioKey(GameModeEntity.SCENARIO_KEY_DEFAULT));

		JoystickEntity stick = (JoystickEntity) list.get(0);
		assertEquals("ereaMap", stick.getCategory());
		assertEquals(300, stick.getTargetOffsetX());
		assertEquals(40, stick.getBollWidth());
		assertEquals(50, stick.getResponseDistance());
		SwitchMapEntity groups = (SwitchMapEntity) list.get(1);
		assertEquals(206, groups.getKeyValue());
		// "switch":"2,1,2" gives default display group 2 and next group 1; the third value is not
		// checked.
		assertEquals(2, groups.getDefaultDisplayGroup());
		assertEquals(1, groups.getNextGroup());
		PointMapEntity fire = (PointMapEntity) list.get(2);
		// Point offsets are arrays of {"value": n} objects, so index 1 of the X array is 1700 and
		// index 0 of the Y array is 800.
		assertEquals(1700, fire.getTargetOffsetXArray()[1]);
		assertEquals(800, fire.getTargetOffsetYArray()[0]);
		KeyMapEntity up = (KeyMapEntity) list.get(3);
		assertEquals(103, up.getKeyValue());
		assertEquals(1, up.getGroup());
		assertEquals("displayView", list.get(4).getCategory());
		assertEquals(10, list.get(4).getSourceLeft());
		assertEquals("logo.png", list.get(4).getBackgroundUrlArray()[0]);

		ScenarioChangeKeyMapEntity next = (ScenarioChangeKeyMapEntity) mode.getMapEntityListByScenarioKey("1").get(0);
		assertEquals("2", next.getNextScenarioKey());
		assertEquals(111, next.getKeyValue());

		assertEquals(1600f, mode.getSpeechCmd().get("js").getX(), 0f);
		assertEquals(800f, mode.getSpeechCmd().get("js").getY(), 0f);
		// "js , 1600,800" still parses to the point 1600,800 despite its spaces, while "sc,300",
		// which has only one number, yields no entry.
		assertNull(mode.getSpeechCmd().get("sc"));
	}
}
