/*
 * Rebuilds the interview list on each update call. It asks the controller for its interviews and
 * inflates one row per entry, reusing the details row layout with the question as the title and
 * the answer as the value.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.interview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Interview;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.views.BasicView;

/**
 * Lists the profile's interview questions, each with the lady's answer.
 */
public class ProfileInterviewView extends BasicView<ProfileInterviewViewControllerInterface> {
    protected ProfileInterviewView(ProfileInterviewViewControllerInterface controller) {
        super(controller, R.layout.view_profile_details_interview);
    }

    public void update() {
        ViewGroup list = (ViewGroup) view();
        // Old rows are removed first, so a second update replaces the list rather than appending a
        // second copy.
        list.removeAllViews();
        for (Interview interview : controller().interviews()) {
            View item = LayoutUtils.inflateLayout(controller().activity(), R.layout.view_profile_details_item);
            ((TextView) item.findViewById(R.id.details_title)).setText(interview.question());
            ((TextView) item.findViewById(R.id.details_value)).setText(interview.answer());
            list.addView(item);
        }
    }
}
