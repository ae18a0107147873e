/*
 * Draws the strip of letters as plain TextViews, rebuilt from the LettersStorage on each refresh.
 * The details controller passes in the storage and itself as parent. When a letter has loaded, it
 * calls updateLetter, which stores the loaded copy, marks it current and redraws. A tap on any
 * item other than the current one goes to the parent's showLetter.
 */
package com.elmelin.anastasiadate.views.correspondence.details.letters;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.views.correspondence.details.DetailedLetterViewControllerInterface;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.qulix.mdtlib.views.BasicView;

/**
 * The strip of the folder's letters under the opened one: the opened letter in bold, a tap on
 * another opens it.
 */
public class HorizontalLettersListViewController extends ADBasicViewController<BasicView<HorizontalLettersListViewController>> {
    private final DetailedLetterViewControllerInterface _parent;
    private final LettersStorage _storage;
    /**
     * Stays -1 until updateLetter sees the parent's open letter; until then no item is bold and
     * every item is tappable.
     */
    private long _currentId = -1;

    public HorizontalLettersListViewController(DetailedLetterViewControllerInterface parent, LettersStorage storage) {
        _parent = parent;
        _storage = storage;
    }

    @Override
    protected BasicView<HorizontalLettersListViewController> spawnView() {
        return new BasicView<HorizontalLettersListViewController>(this, R.layout.view_horizontal_letters);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        refresh();
    }

    public LettersStorage storage() {
        return _storage;
    }

    /** The opened letter, as loaded (read), replaces its copy in the strip. */
    public void updateLetter(Letter letter) {
        // Only the parent's open letter becomes current, while a letter with another id is just
        // stored. parent.letter() must be non-null here.
        if (letter.id() == _parent.letter().id())
            _currentId = letter.id();
        _storage.update(letter);
        refresh();
    }

    public void refresh() {
        // Without a view this does nothing, and onActivate redraws later.
        if (view() == null)
            return;
        ViewGroup strip = (ViewGroup) view().view().findViewById(R.id.letters_strip);
        // The strip is rebuilt from scratch, so it always follows the storage's order.
        strip.removeAllViews();
        for (final Letter letter : _storage.letters()) {
            TextView item = new TextView(activity());
            // letter.lady() must be non-null here, since its name is read directly.
            item.setText(letter.lady().name() + "\n" + letter.subject());
            // These padding values are in pixels, not density-independent units.
            item.setPadding(16, 8, 16, 8);
            item.setTypeface(null, letter.id() == _currentId ? Typeface.BOLD : Typeface.NORMAL);
            // The current letter gets no listener, so tapping it does nothing.
            if (letter.id() != _currentId)
                item.setOnClickListener(v -> _parent.showLetter(letter));
            strip.addView(item);
        }
    }
}
