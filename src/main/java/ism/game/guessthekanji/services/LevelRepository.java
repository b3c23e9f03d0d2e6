/*
 * Loads the levels of worlds 1 to 5 from five raw JSON resources when the object is built. Each
 * Level is stamped with its world as a string and stored in a map under that key. Lookups take a
 * LevelIndex (world string plus level id), a world's groups are deduplicated in first-seen order,
 * and icons map group names to drawables. Levels with several groups get the "*" icon, and unknown
 * groups fall back to ic_tori_icon. groupIcons is static and is rebuilt by every constructor.
 */
package ism.game.guessthekanji.services;

import android.content.res.Resources;

import com.google.common.collect.ImmutableSet;
import com.google.common.io.Closeables;
import com.google.gson.Gson;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.LevelIndex;
import ism.game.guessthekanji.data.db.Level;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LevelRepository {
    private static HashMap<String, Integer> groupIcons;
    private final HashMap<String, List<Level>> levelsByWorld = new HashMap<>();

    public LevelRepository(Resources resources) {

        initGroupIcons();

        // The loop index picks the resource: i = 3 opens levels_3 and stores its levels under the
        // key "3".
        for(int i = 1; i <= 5; i++) {
            InputStream is;
            switch (i) {
                case 1:
                    is = resources.openRawResource(R.raw.levels_1);
                    break;
                case 2:
                    is = resources.openRawResource(R.raw.levels_2);
                    break;
                case 3:
                    is = resources.openRawResource(R.raw.levels_3);
                    break;
                case 4:
                    is = resources.openRawResource(R.raw.levels_4);
                    break;
                case 5:
                    is = resources.openRawResource(R.raw.levels_5);
                    break;
                default:
                    // Cannot be reached while the loop stays within 1 to 5; it only guards against
                    // the bounds changing without a matching case.
                    throw new RuntimeException("Unknown json file!");
            }
            final Type levelListType = new LevelListType(this).getType();
            List<Level> levels;
            try {
                levels = new Gson().fromJson(new InputStreamReader(is), levelListType);
            } finally {
                Closeables.closeQuietly(is);
            }
            // The world is set after parsing, so it replaces any world value in the JSON and
            // always matches the map key.
            for(Level level : levels){
                level.setWorld(String.valueOf(i));
            }
            levelsByWorld.put(String.valueOf(i), levels);
        }
    }

    /**
     * Returns -1 when the world is unknown.
     */
    public int iconForLevel(LevelIndex level){
        Level l = getLevel(level);
        if(l == null)
            return -1;
        if(l.getGroups().size() > 1)
            return groupIcons.get("*");
        return iconForGroup(l.getGroups().get(0));
    }

    /**
     * levelId is a zero-based index into the world's list, so an id outside the list throws
     * IndexOutOfBoundsException; an unknown world returns null.
     */
    public Level getLevel(LevelIndex levelIndex) {
        List<Level> levels = getLevelsInWorld(levelIndex.getWorld());
        if(levels == null)
            return null;
        else
            return levels.get(levelIndex.getLevelId());
    }

    public List<Level> getLevelsInWorld(String world) {
        return this.levelsByWorld.get(world);
    }

    public List<String> getGroupsInWorld(String world) {
        List<Level> levels = getLevelsInWorld(world);
        if(levels == null)
            return null;

        // Example: levels with groups [Numbers] and [Numbers, Time] collect [Numbers, Numbers,
        // Time], and the set step reduces that to [Numbers, Time].
        List<String> groups = new LinkedList<>();
        for(Level l : levels)
            groups.addAll(l.getGroups());
        // Groups are collected in level order and passed to ImmutableSet.copyOf(...).asList() before being returned.
        return ImmutableSet.copyOf(groups).asList();
    }

    public int iconForGroup(String group) {
        // Any name missing from groupIcons, including null, gets ic_tori_icon; "*" itself maps to
        // the star.
        Integer val = groupIcons.get(group);
        if (val == null)
            return R.drawable.ic_tori_icon;
        return val;
    }

    private void initGroupIcons(){
        // The static map is replaced on every construction, so all instances share the latest
        // copy.
        groupIcons = new HashMap<>();
        groupIcons.put("Numbers", R.drawable.ic_math);
        groupIcons.put( "Time", R.drawable.ic_calendar);
        groupIcons.put( "Directions", R.drawable.ic_compass);
        groupIcons.put( "Colors", R.drawable.ic_palette);
        groupIcons.put( "People", R.drawable.ic_people);
        groupIcons.put( "Actions", R.drawable.ic_exercise);
        groupIcons.put( "War", R.drawable.ic_battle);
        groupIcons.put( "Money", R.drawable.ic_money);
        groupIcons.put( "Communication", R.drawable.ic_chat);
        groupIcons.put( "Bad_things", R.drawable.ic_sad);
        groupIcons.put( "Things", R.drawable.ic_building);
        groupIcons.put( "Others", R.drawable.ic_shuffle);
        groupIcons.put( "Study", R.drawable.ic_study);
        groupIcons.put( "Nature", R.drawable.ic_tree);
        groupIcons.put( "Qualities", R.drawable.ic_quality);
        groupIcons.put( "Authority", R.drawable.ic_officer);
        groupIcons.put( "*", R.drawable.ic_star);
    }
}
