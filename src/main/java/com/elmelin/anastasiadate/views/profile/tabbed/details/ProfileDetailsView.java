/*
 * Fills the details layout with label/value cells taken from the controller's member profile,
 * placed in a GridControl created on this view with the count 2. Fifteen short fields are added
 * one after another. Then goToNextRow starts a new row before character, interests and type of
 * man, and each of these gets MATCH_PARENT width layout params. Most values become text through
 * String.valueOf, while the children list is summarised by childrenInfo.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Child;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.widget.GridControl;
import com.qulix.mdtlib.views.BasicView;

import java.util.List;

public class ProfileDetailsView extends BasicView<ProfileDetailsViewControllerInterface> {
    protected ProfileDetailsView(ProfileDetailsViewControllerInterface detailsViewController) {
        super(detailsViewController, R.layout.view_profile_details_interview);
    }

    public void update() {
        // A new grid is built on every call to update.
        GridControl gridControl = new GridControl(controller().activity(), view(), 2);

        // The profile must be non-null, since every line below reads from it.
        MemberProfile profile = controller().memberProfile();

        Context context = controller().activity();

        // String.valueOf turns each field into text; a null object field yields the literal text
        // "null".
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_age), String.valueOf(profile.age()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_birth_date), String.valueOf(profile.birthDate()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_height), String.valueOf(profile.height()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_weight), String.valueOf(profile.weight()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_eye_color), String.valueOf(profile.eyeColor()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_hair_color), String.valueOf(profile.hairColor()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_occupation), String.valueOf(profile.occupation()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_education), String.valueOf(profile.education()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_marital_status), String.valueOf(profile.maritalStatus()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_children), childrenInfo(profile.children()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_drinking), String.valueOf(profile.drinking()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_smoking), String.valueOf(profile.smoking()))).getItem());
        // String.format with no arguments returns the string with its format specifiers processed,
        // so a "%%" in the resource would show as a single "%".
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(String.format(context.getString(R.string.profile_details_other_language)), String.valueOf(profile.otherLanguages()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(String.format(context.getString(R.string.profile_details_residence)), String.valueOf(profile.location()))).getItem());
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(String.format(context.getString(R.string.profile_details_english_skills)), String.valueOf(profile.englishSkills()))).getItem());

        // Ends the current row so the full-width items below start on a row of their own.
        gridControl.goToNextRow();

        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_character), String.valueOf(profile.character()))).getItem(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridControl.goToNextRow();
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_interests), String.valueOf(profile.interests()))).getItem(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridControl.goToNextRow();
        gridControl.addItem(new ProfileDetailsItem(context, new DetailsData(context.getString(R.string.profile_details_type_of_man), String.valueOf(profile.typeOfMan()))).getItem(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Joins the children with ", ". A child shows as gender and birth year separated by a space,
     * or as whichever of the two is non-null. For example, a child with a gender and birth year
     * 2005 followed by a child with only a gender gives "<gender> 2005, <gender>". An empty list
     * gives the "no children" string instead. The list itself must be non-null, because size() is
     * called on it.
     */
    public String childrenInfo(List<Child> children) {
        StringBuilder childInfo = new StringBuilder();
        if (children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                // The separator is added before every child after the first, even one with neither
                // gender nor year. Two such children therefore produce just ", ".
                if (i > 0) {
                    childInfo.append(", ");
                }
                Child child = children.get(i);
                if (child.gender() != null && child.birthYear() != null) {
                    childInfo.append(child.gender());
                    childInfo.append(" ");
                    childInfo.append(child.birthYear());
                } else if (child.gender() != null) {
                    childInfo.append(child.gender());
                } else if (child.birthYear() != null) {
                    childInfo.append(child.birthYear());
                }
            }
        } else {
            childInfo.append(controller().activity().getString(R.string.profile_details_children_no));
        }
        return childInfo.toString();
    }
}
