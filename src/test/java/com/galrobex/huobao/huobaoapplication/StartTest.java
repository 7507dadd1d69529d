/*
 * Checks the launch path: the splash caches trade data, the first launch goes to the guide, and a
 * later launch goes straight to home. It also checks that home's bottom tabs keep exactly one
 * fragment visible, including after the activity is recreated.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.galrobex.huobao.huobaoapplication.activity.GuidePageActivity;
import com.galrobex.huobao.huobaoapplication.activity.LaunchActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.fragment.MineFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {
    /** The splash caches the trades; the first launch shows the guide, later ones the home and its tabs, one at a time even after the home is recreated. */
    @Test
    public void firstLaunchShowsGuideThenHomeWithTabs() throws Exception {
        Activity splash = start(LaunchActivity.class);
        // The splash has cached the trades once the dataInfo prefs hold typeData.
        waitFor(() -> splash.getSharedPreferences("dataInfo", Context.MODE_PRIVATE).contains("typeData"));
        // Gives the splash 3000 ms before next() reads the activity it started.
        settle(3000);
        Activity guide = next(splash);
        assertTrue(guide instanceof GuidePageActivity);
        click(guide, R.id.btn_start);
        assertTrue(next(guide) instanceof YYHomeMainActivity);

        Activity again = start(LaunchActivity.class);
        settle(3000);
        FragmentActivity home = (FragmentActivity) next(again);
        assertTrue(home instanceof YYHomeMainActivity);
        click(home, R.id.tv_mine);
        settle(200);
        Fragment mine = null;
        // Picks the visible fragment; if more than one were visible, the last one would win.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f.isVisible()) mine = f;
        assertTrue(mine instanceof MineFragment);

        // recreate() tears the activity down and builds it again, so the count below also covers
        // fragments restored from saved state.
        ActivityController<YYHomeMainActivity> recreated = Robolectric.buildActivity(YYHomeMainActivity.class).setup().recreate();
        click(recreated.get(), R.id.tv_demand);
        settle(200);
        int shown = 0;
        for (Fragment f : recreated.get().getSupportFragmentManager().getFragments()) if (f.isVisible()) shown++;
        // Tears the activity down before asserting, so a failed count still leaves it destroyed.
        recreated.pause().stop().destroy();
        assertEquals(1, shown);
    }
}
