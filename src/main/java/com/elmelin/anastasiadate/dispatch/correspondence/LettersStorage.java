package com.elmelin.anastasiadate.dispatch.correspondence;

import com.elmelin.anastasiadate.data.correspondence.Letter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The letters of the folder a letter was opened from; the details screen shows them in a strip.
 */
public class LettersStorage implements Serializable {
    private final List<Letter> _letters;

    public LettersStorage(List<Letter> letters) {
        _letters = new ArrayList<Letter>(letters);
    }

    public List<Letter> letters() {
        return _letters;
    }

    /** Replaces the held letter with the same id (e.g. now read). */
    public void update(Letter letter) {
        int index = _letters.indexOf(letter);
        if (index >= 0)
            _letters.set(index, letter);
    }
}
