// Stand-in for the PLDroid player's completion listener.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
