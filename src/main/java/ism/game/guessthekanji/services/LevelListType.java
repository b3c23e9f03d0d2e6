/*
 * Gson type token for Collection<Level>, used by LevelRepository to parse each world's level file;
 * keeps a reference to its owner.
 */
package ism.game.guessthekanji.services;

import com.google.gson.reflect.TypeToken;

import ism.game.guessthekanji.data.db.Level;

import java.util.Collection;

class LevelListType extends TypeToken<Collection<Level>> {
    final LevelRepository owner;

    LevelListType(LevelRepository owner) {
        super();
        this.owner = owner;
    }
}
