/*
 * Gson type token for reading the stored List<ModelLesson> favourites.
 */
package ir.ralvilia.Activity;

import com.google.gson.reflect.TypeToken;

import ir.ralvilia.Modal.ModelLesson;

import java.util.List;

class LikeListType extends TypeToken<List<ModelLesson>> {
}
