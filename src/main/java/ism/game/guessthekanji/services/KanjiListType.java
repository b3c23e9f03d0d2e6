/*
 * Gson type token for Collection<Kanji>, used by KanjiRepository to parse the raw kanji list;
 * keeps a reference to its owner.
 */
package ism.game.guessthekanji.services;

import com.google.gson.reflect.TypeToken;

import ism.game.guessthekanji.data.db.Kanji;

import java.util.Collection;

class KanjiListType extends TypeToken<Collection<Kanji>> {
    final KanjiRepository owner;

    KanjiListType(KanjiRepository owner) {
        super();
        this.owner = owner;
    }
}
