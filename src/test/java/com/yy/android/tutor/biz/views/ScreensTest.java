package com.yy.android.tutor.biz.views;

import static com.yy.android.tutor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.base.edubase.views.DividerLine;
import com.edu.base.edubase.views.FixedRatioLayout;
import com.edu.base.edubase.views.SimpleLoadStateView;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yy.android.tutor.common.AppSharedObjects;
import com.yy.android.tutor.common.views.LoadingDialog;
import com.yy.android.tutor.common.views.controls.RunningDotsBar;
import com.yy.android.tutor.student.views.v3.web.activity.FeedbackWebActivity;
import com.yy.android.tutor.stuonetoone.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * Jobs 19, 20 and 33: the feedback screens, the avatar picker, and the progress, loading and
 * layout views the screens are made of. Each screen is opened after the launcher, with the Intent
 * a caller would build.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void startStandins() {
        standins();
    }

    /**
     * The launcher runs first, with consent already stored, so the screen is built into an app
     * that has started as it would on a device. Null extras gives a bare explicit Intent. The
     * final idle runs what onCreate and onResume posted to the main looper.
     */
    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        Activity launcher = loginScreen();
        Intent intent = new Intent(launcher, type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Takes alternating pairs, an Integer attribute id and then its String value. For example,
     * attrs(R.attr.widthRatio, "16", R.attr.heightRatio, "9") adds two attributes. An odd count
     * fails on the missing value, and a pair of the wrong types fails on the cast.
     */
    private static AttributeSet attrs(Object... idsAndValues) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            b.addAttribute((Integer) idsAndValues[i], (String) idsAndValues[i + 1]);
        }
        return b.build();
    }

    @Test
    public void feedbackIsPostedWithTheZippedLogsAndClearsTheForm() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        TextView count = feedback.findViewById(R.id.feedback_count);
        Button commit = feedback.findViewById(R.id.feedback_commit);
        EditText content = feedback.findViewById(R.id.feedback_content);
        assertEquals("200", count.getText().toString());
        assertFalse(commit.isEnabled());
        content.setText(" \n ");
        assertFalse("blank text is not sent", commit.isEnabled());
        content.setText("hello");
        // The counter starts at 200 and drops by one per character, so the 5 characters of "hello"
        // leave 195.
        assertEquals("195", count.getText().toString());
        assertTrue(commit.isEnabled());

        commit.performClick();
        // Read right after the click, while the post is still in flight, so the newest dialog is
        // the loading dialog and not anything shown later.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(feedback.getString(R.string.commiting),
                ((TextView) loading.findViewById(R.id.text_loading)).getText().toString());
        // The resource string sits on the left of equals, so while no toast has been shown the
        // null text makes the check false instead of throwing.
        await("the feedback toast", () -> feedback.getString(R.string.commit_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertEquals("", content.getText().toString());
        assertFalse(commit.isEnabled());

        List<JsonObject> reports = standins().api.reports("report");
        JsonObject report = reports.get(reports.size() - 1);
        assertEquals("hello", report.get("feedback").getAsString());
        assertEquals(10, report.get("type").getAsInt());
        String log = report.get("log").getAsString();
        // The log field holds a path; the object name is what follows the last '/'. With no '/',
        // lastIndexOf gives -1 and substring(0) keeps the whole string.
        byte[] zip = standins().upload.object("log", log.substring(log.lastIndexOf('/') + 1));
        assertNotNull("the log zip is in the log bucket: " + log, zip);
        // A non-null first entry shows the uploaded bytes are a readable zip holding at least one
        // file.
        assertNotNull(new ZipInputStream(new ByteArrayInputStream(zip)).getNextEntry());
    }

    @Test
    public void feedbackWebPageLoadsAndBackWalksItsHistory() {
        String page = AppSharedObjects.INSTANCE.getCurrentConfig().getWebUrl() + "/feedback";
        Intent extras = new Intent().putExtra("WEBURL", page);
        FeedbackWebActivity web = open(FeedbackWebActivity.class, extras);
        // Moves the main looper's clock 100 ms ahead so that delayed work, such as the page load
        // that waits for the WebView to have a size, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WebView view = web.findViewById(R.id.main_web_view);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // The page went on to a second step: back returns to the first, then leaves.
        shadowOf(view).pushEntryToHistory(page);
        shadowOf(view).pushEntryToHistory(page + "?step=2");
        // With two history entries, back goes back once and leaves the screen open. The second
        // back has no history left, so it closes the screen.
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(page, view.getOriginalUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void avatarGridShowsTheBundledAvatarsAndATapReturnsTheFileName() {
        AvatarActivity avatars = open(AvatarActivity.class, null);
        GridView grid = avatars.findViewById(R.id.avatar_grid);
        // Position 1 is the second of the six cells, which is why the result below is the name
        // ending in 02.
        assertEquals(6, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertNotNull("the cell shows the picture", ((ImageView) cell).getDrawable());
        grid.performItemClick(cell, 1, 1);
        assertTrue(avatars.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(avatars).getResultCode());
        assertEquals("avatar_02.png", shadowOf(avatars).getResultIntent().getStringExtra("result"));

        AvatarActivity cancelled = open(AvatarActivity.class, null);
        ((ViewGroup) cancelled.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void progressHudAndLoadingDialogShowUntilTheirOwnerTakesThemDown() {
        FeedbackActivity screen = open(FeedbackActivity.class, null);
        KProgressHUD hud = KProgressHUD.create(screen).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("登录中");
        hud.show();
        // Set after show, yet the back press below still leaves the HUD showing.
        hud.setCancellable(false);
        Dialog hudDialog = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals("登录中", ((TextView) hudDialog.findViewById(R.id.label)).getText().toString());
        hud.show();
        // The same Dialog object is still the latest one, so showing twice opens no second window.
        assertSame("a second show adds no window", hudDialog, ShadowDialog.getLatestDialog());
        hudDialog.onBackPressed();
        assertTrue("not cancellable", hud.isShowing());
        hud.dismiss();
        assertFalse(hud.isShowing());

        LoadingDialog loading = new LoadingDialog(screen, R.string.commiting);
        loading.startLoading();
        TextView text = loading.findViewById(R.id.text_loading);
        assertEquals(screen.getString(R.string.commiting), text.getText().toString());
        loading.setMessage("上传中");
        assertEquals("上传中", text.getText().toString());
        loading.onBackPressed();
        assertTrue("not cancelable", loading.isShowing());
        // The clock is moved exactly 1000 ms ahead, which is enough for the dismissal to run.
        loading.dismissAfter(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(loading.isShowing());
    }

    @Test
    public void layoutViewsFollowTheirAttributes() {
        Activity screen = open(FeedbackActivity.class, null);

        // Settings rows as the settings screen lays them out: title, divider, click on the row.
        View settings = View.inflate(screen, R.layout.student_setting_activity, null);
        ProfileSettingItem delete = settings.findViewById(R.id.item_delete_account);
        ProfileSettingItem soft = settings.findViewById(R.id.item_software_agreement);
        assertEquals(screen.getString(R.string.setting_delete_account), ((TextView) delete.findViewById(R.id.item_name)).getText().toString());
        assertEquals(View.GONE, delete.findViewById(R.id.item_divider).getVisibility());
        assertEquals(View.VISIBLE, soft.findViewById(R.id.item_divider).getVisibility());
        assertEquals(View.GONE, soft.findViewById(R.id.is_new).getVisibility());
        boolean[] clicked = {false};
        soft.setOnClickListener(v -> clicked[0] = true);
        // The click lands on the inner row group, yet the listener set on the item itself fires,
        // so the item passes row clicks on to its own listener.
        soft.findViewById(R.id.setting_item_group).performClick();
        assertTrue(clicked[0]);

        // Load states: each state's tips, icon and retry button; success hides the view.
        SimpleLoadStateView state = new SimpleLoadStateView(screen, attrs(R.attr.loadingTips, "加载中", R.attr.failedTips, "加载失败",
                R.attr.retryButtonText, "重试", R.attr.showFailedIcon, "true"));
        // Loading shows only its tips. Failed adds the retry text and, because showFailedIcon is
        // true, the icon.
        state.setLoadState(SimpleLoadStateView.State.Loading);
        assertEquals("加载中", ((TextView) state.findViewById(R.id.state_text)).getText().toString());
        assertEquals(View.GONE, state.findViewById(R.id.reload_button).getVisibility());
        assertEquals(View.GONE, state.findViewById(R.id.state_icon).getVisibility());
        state.setLoadState(SimpleLoadStateView.State.Failed);
        assertEquals("加载失败", ((TextView) state.findViewById(R.id.state_text)).getText().toString());
        assertEquals("重试", ((Button) state.findViewById(R.id.reload_button)).getText().toString());
        assertEquals(View.VISIBLE, state.findViewById(R.id.state_icon).getVisibility());
        state.setLoadState(SimpleLoadStateView.State.Success);
        assertEquals(View.GONE, state.getVisibility());

        // Fixed ratio: 16:9 on the width; a pixel `fixed` size is the measured width exactly.
        FixedRatioLayout ratio = new FixedRatioLayout(screen, attrs(R.attr.widthRatio, "16", R.attr.heightRatio, "9"));
        ratio.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // 320 wide at 16:9 gives 320 * 9 / 16 = 180 high.
        assertEquals(180, ratio.getMeasuredHeight());
        FixedRatioLayout fixed = new FixedRatioLayout(screen, attrs(R.attr.widthRatio, "16", R.attr.heightRatio, "9", R.attr.fixed, "200px"));
        fixed.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Under AT_MOST 320, the 200px fixed size sets the measured width to 200.
        assertEquals(200, fixed.getMeasuredWidth());

        // Divider lines: the short side is the line width.
        DividerLine vertical = new DividerLine(screen, attrs(android.R.attr.orientation, "vertical", R.attr.lineWidth, "3px"));
        vertical.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        // Vertical orientation makes the width the 3px line width, and the height takes the exact
        // 40.
        assertEquals(3, vertical.getMeasuredWidth());
        assertEquals(40, vertical.getMeasuredHeight());

        // Running dots: at least 3 dots, one more each frame left to right, then none.
        RunningDotsBar dots = new RunningDotsBar(screen, attrs(R.attr.dotCount, "2", R.attr.dotRadius, "4px"));
        // The 400 px width splits into four gaps of 100, so the three dots sit at x = 100, 200 and
        // 300.
        dots.layout(0, 0, 400, 20);
        List<Float> drawn = new ArrayList<>();
        // Records only each circle's x centre and checks its radius. Other draw calls go to the
        // plain Canvas.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, android.graphics.Paint paint) {
                drawn.add(cx);
                // The 4px dotRadius reaches every circle unscaled.
                assertEquals(4f, radius, 0f);
            }
        };
        for (int frame = 0; frame < 5; frame++) {
            dots.draw(canvas);
        }
        assertEquals(java.util.Arrays.asList(100f, 200f, 300f), drawn);
    }
}
