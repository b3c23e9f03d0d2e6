/*
 * Holds one process-wide instance with the kanji and level repositories, the analytics tracker and
 * the game's typefaces. Getters return null until init has run, and isReady is true only once all
 * four are set. Calling init again rebuilds the repositories and tracker but keeps the typefaces
 * already loaded.
 */
package ism.game.guessthekanji.services;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class AppContainer {

    private final static AppContainer instance = new AppContainer();

    private Typeface[] typefaces = null;
    private KanjiRepository kanjis;
    private LevelRepository levels;
    private AnalyticsTracker analytics;

    private AppContainer(){}

    public static AppContainer getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.kanjis = new KanjiRepository(context.getResources());
        this.levels = new LevelRepository(context.getResources());
        this.analytics = new AnalyticsTracker(context);
        loadTypefaces(context.getAssets());
    }

    public Typeface[] getTypefaces() {
        return typefaces;
    }

    public KanjiRepository getKanjis() {
        return kanjis;
    }

    public LevelRepository getLevels() {
        return levels;
    }

    public boolean isReady() {
        return kanjis != null && levels != null && analytics != null && typefaces != null;
    }

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    private void loadTypefaces(AssetManager assets) {
        // Typefaces are loaded once; later init calls reuse the array.
        if (this.typefaces != null)
            return;

        // Slot 0 stays null and slots 1 to 5 hold fonts from the assets folder; createFromAsset
        // throws if an asset cannot be found.
        this.typefaces = new Typeface[6];
        this.typefaces[0] = null;
        this.typefaces[1] = Typeface.createFromAsset(assets, "senobi.ttf");
        this.typefaces[2] = Typeface.createFromAsset(assets, "mushin.otf");
        this.typefaces[3] = Typeface.createFromAsset(assets, "shigoto.ttf");
        this.typefaces[4] = Typeface.createFromAsset(assets, "yoz.ttf");
        this.typefaces[5] = Typeface.createFromAsset(assets, "hare.otf");
    }
}
