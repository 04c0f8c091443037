/*
 * Runs the app against a NewsApiServer fed from a JSON file and records what the first channel
 * shows. It asserts nothing beyond the wait succeeding.
 */
package com.obvadex.obvadex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvadex.newsapi.NewsApiServer;
import com.obvadex.obvadex.bean.NewsEntity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (mvn test -Dtest=StartApp, left out of the plain mvn test): does the
 * host's part. Starts the news API stand-in on the sample data (or -Dnews.data=FILE), launches the
 * app through the manifest's launcher entry, lets the first channel load, writes
 * target/main-screen.png and prints the first channel's rows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    /**
     * Being static, the server starts once, when the class loads. Port 0 lets it choose a free
     * port, read back through port().
     */
    private static final NewsApiServer SAMPLE = start(System.getProperty("news.data", "stubs/news-api-sample/news.json"));

    private static NewsApiServer start(String data) {
        try {
            return new NewsApiServer(new File(data), 0);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so a read failure becomes an
            // AssertionError and the class fails to load.
            throw new AssertionError(e);
        }
    }

    @Test
    public void start() throws Exception {
        pointAt(SAMPLE.port());
        Activity main = launch();
        final ListView list = main.findViewById(R.id.lv_news_list);
        // The test also waits for the first row's picture, so the screenshot includes a loaded
        // image.
        waitFor(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_dtv)).getDrawable() != null);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen: target/main-screen.png; first channel lists:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast assumes the first channel's adapter returns NewsEntity.List items; each row
            // prints its time, title and description.
            NewsEntity.List row = (NewsEntity.List) list.getAdapter().getItem(i);
            System.out.println("  " + row.getTime() + "  " + row.getTitle() + "  (" + row.getDescription() + ")");
        }
    }
}
