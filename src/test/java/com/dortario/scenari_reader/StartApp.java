/*
 * Runs Activity_Main under Robolectric with native graphics and reports the state the screen
 * settles on. The report holds the channel title, the latest toast and, for each grid item, its
 * title, summary and status, printed to standard output; a PNG of the decor view is written to
 * target/screen.png. The feed URL comes from the "feed" system property.
 */
package com.dortario.scenari_reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: mvn -q test -Dtest=StartApp -Dfeed=URL.
 * Launches Activity_Main (with a VIEW intent on the feed URL, when given), lets it work, then
 * prints what the screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String feed = System.getProperty("feed");
        // Without the property the VIEW intent carries no data.
        Intent intent = new Intent(Intent.ACTION_VIEW, feed == null ? null : Uri.parse(feed));
        // setup() takes the activity through create, start and resume, and makes it visible.
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class, intent).setup().get();

        // The clock is frozen: wait in rounds until the screen has not changed for two seconds.
        String screen = "";
        // The rounds stop after 40 identical snapshots in a row (40 × 50 ms = 2 s) or after 400
        // rounds (about 20 s), whichever comes first.
        for (int round = 0, still = 0; round < 400 && still < 40; round++) {
            Thread.sleep(50);
            // Runs the tasks posted to the main looper, letting results from worker threads reach
            // the views.
            shadowOf(Looper.getMainLooper()).idle();
            String now = screen(activity);
            // Any change in the text resets the streak of still rounds to zero.
            still = now.equals(screen) ? still + 1 : 0;
            screen = now;
        }
        System.out.println(screen);

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw paint
        // real pixels into it.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is resolved against the working directory; FileOutputStream throws
        // FileNotFoundException if no target folder exists there.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /**
     * The same text serves to detect when the screen has gone still and as the printed report.
     */
    private static String screen(Activity_Main activity) {
        StringBuilder text = new StringBuilder("Channel: ")
                .append(((TextView) activity.findViewById(R.id.tv_doc_list_channel_title)).getText()).append('\n');
        // getTextOfLatestToast gives null when no toast has been shown, and the line is then left
        // out.
        if (ShadowToast.getTextOfLatestToast() != null)
            text.append("Message: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        GridView grid = activity.findViewById(R.id.gv_documents);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for every item, so
            // the rows scrolled off screen are listed too.
            View row = grid.getAdapter().getView(i, null, grid);
            text.append(i + 1).append(". ").append(((TextView) row.findViewById(R.id.tv_document_title)).getText())
                    .append(" | ").append(((TextView) row.findViewById(R.id.tv_document_summary)).getText())
                    .append(" | ").append(((TextView) row.findViewById(R.id.tv_document_status)).getText()).append('\n');
        }
        return text.toString();
    }
}
