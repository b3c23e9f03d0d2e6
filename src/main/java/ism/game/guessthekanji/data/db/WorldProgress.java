/*
 * Keeps a user's progress in one world. It holds a per-level completion list, an ability value per
 * exercise key, and a per-group count of kanji. Missing entries read as false, 0.0 or 0 rather
 * than failing. Level completion can only move from false to true through setLevelComplete.
 */
package ism.game.guessthekanji.data.db;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WorldProgress {
    private List<Boolean> complete;
    private HashMap<String, Double> abilities;
    private HashMap<String, Integer> kanjiCount;

    public WorldProgress() {
        this.complete = new LinkedList<>();
        abilities = new HashMap<>();
        kanjiCount = new HashMap<>();
    }

    public HashMap<String, Double> getAbilities() {
        return abilities;
    }

    /**
     * An exercise with no stored ability reads as 0.0, and this read does not add an entry to the
     * map.
     */
    public double getAbility(String exercise_id) {
        Double ability = abilities.get(exercise_id);
        if (ability == null) {
            return 0.0;
        } else {
            return ability;
        }
    }

    public List<Boolean> getComplete() {
        return complete;
    }

    /**
     * A null group id returns the total across all groups. For example, with counts {a:3, b:2}, a
     * null id returns 5, "a" returns 3, and an unknown id returns 0.
     */
    public int getKanjiCount(String group_id) {
        if (group_id != null) {
            Integer count =  kanjiCount.get(group_id);
            if (count == null) {
                return 0;
            } else {
                return count;
            }
        } else {
            int n = 0;
            for (String key: kanjiCount.keySet()) {
                n += kanjiCount.get(key);
            }
            return n;
        }
    }

    /**
     * Exposes the count map under the name kanjiSeen, and setKanjiSeen replaces the whole map.
     */
    public HashMap<String, Integer> getKanjiSeen() {
        return kanjiCount;
    }

    public void setAbilities(HashMap<String, Double> abilities) {
        this.abilities = abilities;
    }

    public void setAbility(String exercise_id, double ability) {
        abilities.put(exercise_id, ability);
    }

    public void setComplete(List<Boolean> complete) {
        this.complete = complete;
    }

    public void setKanjiCount(String exercise_id, int count) {
        kanjiCount.put(exercise_id, count);
    }

    public void setKanjiSeen(HashMap<String, Integer> kanjiCount) {
        this.kanjiCount = kanjiCount;
    }

    /**
     * Levels beyond the end of the list count as incomplete. A negative level throws from
     * List.get.
     */
    public boolean isLevelComplete(int level) {
        if (level >= complete.size()) {
            return false;
        }
        return complete.get(level);
    }

    /**
     * Pads the list with false up to the given index, even when val is false, and then only ever
     * sets an entry to true. For example, [true] with (3, true) becomes [true, false, false, true]
     * and returns true. Calling (0, false) changes nothing and returns false.
     */
    public boolean setLevelComplete(int level, boolean val) {
        while(level >= complete.size()) {
            complete.add(false);
        }
        boolean changed = val && !complete.get(level);
        if (changed) {
            complete.set(level, true);
            return true;
        } else {
            return false;
        }
    }
}
