/*
 * Callback TagsAdapter calls with a row's text when that row is tapped.
 */
package com.zenvilin.doctormonster;

public interface OnTagClickListener {
    void onTagClicked(String tagText);
}
