/*
 * Reads every kanji from the raw JSON resource kanji_list once, when the object is built, and
 * keeps the parsed list along with an index by literal. listKanjis returns a new list filtered by
 * world and, optionally, by groups, in the resource's order. findKanji is a constant-time map
 * lookup that returns null for a literal it does not know.
 */
package ism.game.guessthekanji.services;

import android.content.res.Resources;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.google.gson.Gson;

import ism.game.guessthekanji.R;
import ism.game.guessthekanji.data.db.Kanji;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class KanjiRepository {
    private final List<Kanji> kanjis;
    private final HashMap<String, Kanji> kanjiByLiteral = new HashMap<>();

    public KanjiRepository(Resources resources) {
        InputStream is = resources.openRawResource(R.raw.kanji_list);

        final Type kanjiListType = new KanjiListType(this).getType();
        // The whole raw resource is parsed at construction, then closed even when parsing fails.
        try {
            this.kanjis = new Gson().fromJson(new InputStreamReader(is), kanjiListType);
        } finally {
            Closeables.closeQuietly(is);
        }

        for (Kanji k : this.kanjis) {
            // If two entries share a literal, the later one replaces the earlier one in the index,
            // while the list keeps both.
            this.kanjiByLiteral.put(k.getLiteral(), k);
        }
    }

    private Iterable<Kanji> filterKanjis(final String world, final List<String> groups) {
        return Iterables.filter(this.kanjis, input -> {
            if (input == null)
                return false;
            // A null groups list selects every kanji of the world; an empty list selects none.
            if (groups == null)
                return input.getWorld().equals(world);
            return input.getWorld().equals(world) && groups.contains(input.getGroup());
        });
    }

    public List<Kanji> listKanjis(String world, List<String> groups) {
        // The lazy filtered view is copied into a new ArrayList, so callers may change the result
        // without touching the repository.
        return Lists.newArrayList(filterKanjis(world, groups));
    }

    public Kanji findKanji(String literal) {
        return this.kanjiByLiteral.get(literal);
    }
}
