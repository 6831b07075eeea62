package com.lorvaria.wifi.gamesboost;

import static com.lorvaria.wifi.boost.BoostKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvaria.wifi.R;
import com.lorvaria.wifi.database.GamesListDBHelper;
import com.lorvaria.wifi.gamesboost.data.GameBoostAppInfo;
import com.lorvaria.wifi.shortcut.GamesBoostShortcutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBoostTest {

    @Before
    public void setUp() throws Exception {
        reset();
        install("com.game.alpha", "Alpha", false);
        install("com.game.beta", "Beta", false);
    }

    private static GameBoostAppInfo game(String pkg, String name) {
        GameBoostAppInfo info = new GameBoostAppInfo();
        info.setPackageName(pkg);
        info.setAppName(name);
        return info;
    }

    private static List<String> saved() {
        List<String> names = new ArrayList<>();
        // Name and open count, e.g. "Alpha:1" after one launch.
        for (GameBoostAppInfo info : new GamesListDBHelper(app()).query()) names.add(info.getAppName() + ":" + info.getOpenTime());
        return names;
    }

    /** Taps the cell at position of a games grid (its last cells are add / delete). */
    private static void tapCell(RecyclerView grid, int position, int viewId) {
        // Idles so the grid has laid out its children before getChildAt.
        idle(200);
        grid.getChildAt(position).findViewById(viewId).performClick();
    }

    private static <T> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The raw Class cast lets one helper return any activity type; the assertion above checks
        // that the intent targets it.
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    @Test
    public void homeGameCardAddsAGameThenBoostsTheRunningAppsAndLaunchesIt() {
        GamesBoostActivity hub = start(GamesBoostActivity.class, tapCard(home(), 4));
        // The hub is empty before any game is added.
        waitUntil(() -> shows(hub, "还没有添加游戏"));
        hub.findViewById(R.id.iv_add).performClick();
        AddGameListActivity picker = start(AddGameListActivity.class, shadowOf(app()).getNextStartedActivity());
        waitUntil(() -> shows(picker, "Alpha"));
        ViewGroup rows = picker.findViewById(R.id.app_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.applist_name)).getText().toString().equals("Alpha")) {
                row.findViewById(R.id.applist_item_layout).performClick();
            }
        }
        picker.findViewById(R.id.add_to_task_ignore_list).performClick();
        assertEquals("Alpha已添加到游戏加速", ShadowToast.getTextOfLatestToast());
        // The game is saved with open count 0; it counts up only when launched.
        waitUntil(() -> shows(hub, "Alpha") && saved().equals(List.of("Alpha:0")));
        // The first game added also puts the games folder on the desktop.
        assertEquals(1, app().getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        tapCell(hub.findViewById(R.id.recycler_view), 0, R.id.rl_item);
        GameBoostAnimActivity boost = start(GameBoostAnimActivity.class, shadowOf(app()).getNextStartedActivity());
        waitUntil(boost::isFinishing);
        // How many of the running apps a boost takes is the app's own random pick.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("已释放[12]个应用"));
        assertEquals("com.game.alpha", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
        // The launch through the hub raised the open count from 0 to 1.
        assertEquals(List.of("Alpha:1"), saved());
    }

    @Test
    public void anAppWithoutANameDoesNotStopThePickersList() {
        // A blank name must not break loading; Alpha appearing shows the rest of the list still
        // loads.
        install("com.game.blank", "", false);
        AddGameListActivity picker = Robolectric.buildActivity(AddGameListActivity.class).setup().get();
        waitUntil(() -> shows(picker, "Alpha"));
        assertTrue(shows(picker, "Alpha"));
    }

    @Test
    public void gamesFolderShortcutListsTheGamesAndBoostsTheTappedOne() {
        new GamesListDBHelper(app()).insert(game("com.game.alpha", "Alpha"));
        GamesBoostActivity hub = start(GamesBoostActivity.class, new Intent(app(), GamesBoostActivity.class));
        waitUntil(() -> shows(hub, "Alpha"));
        hub.findViewById(R.id.tv_create_folder).performClick();
        Intent folderIntent = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();

        GamesBoostShortcutActivity folder = start(GamesBoostShortcutActivity.class, folderIntent);
        waitUntil(() -> shows(folder, "Alpha") && shows(folder, "添加"));
        tapCell(folder.findViewById(R.id.recycler_view), 0, R.id.rl_item);
        Intent boost = shadowOf(app()).getNextStartedActivity();
        // Skips other activities started along the way; if none is GameBoostAnimActivity the queue
        // runs out and getComponent fails on null.
        while (!boost.getComponent().getClassName().equals(GameBoostAnimActivity.class.getName())) {
            boost = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals("com.game.alpha", ((GameBoostAppInfo) boost.getParcelableExtra("gameboost")).getPackageName());
        // The folder closes once it hands off the boost.
        assertTrue(folder.isFinishing());
    }

    @Test
    public void removingAGameTakesItOutOfTheHubAndTheTable() {
        new GamesListDBHelper(app()).insert(game("com.game.alpha", "Alpha"));
        new GamesListDBHelper(app()).insert(game("com.game.beta", "Beta"));
        GamesBoostActivity hub = start(GamesBoostActivity.class, new Intent(app(), GamesBoostActivity.class));
        waitUntil(() -> shows(hub, "Beta"));
        RecyclerView grid = hub.findViewById(R.id.recycler_view);
        // With two games the grid holds Alpha, Beta, add, delete, so position 3 is the delete
        // cell.
        tapCell(grid, 3, R.id.rl_item);   // the delete cell: edit mode
        tapCell(grid, 0, R.id.iv_delete);
        waitUntil(() -> saved().equals(List.of("Beta:0")));
        idle(200);
        assertFalse(shows(hub, "Alpha"));
        assertTrue(shows(hub, "Beta"));
    }

    @Test
    public void theGamesTableKeepsMostOpenedFirstAndRemovesByPackage() {
        GamesListDBHelper table = new GamesListDBHelper(app());
        table.insert(game("com.game.alpha", "Alpha"));
        table.insert(game("com.game.beta", "Beta"));
        assertEquals(List.of("Alpha:0", "Beta:0"), saved());   // never opened: in the order added
        // query() keeps the added order here, so index 1 is Beta; update raises its count to 1 and
        // moves it first.
        table.update(table.query().get(1));
        assertEquals(List.of("Beta:1", "Alpha:0"), saved());
        table.remove("com.game.beta");
        // Removing a package that is not in the table changes nothing and does not throw.
        table.remove("com.game.none");
        assertEquals(List.of("Alpha:0"), saved());
        assertTrue(table.query("com.game.alpha"));
        assertFalse(table.query("com.game.beta"));
    }
}
