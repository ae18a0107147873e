/*
 * Lists what the details view asks its controller for: the member profile to draw.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.details;

import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.qulix.mdtlib.views.interfaces.ViewController;

public interface ProfileDetailsViewControllerInterface extends ViewController {
    MemberProfile memberProfile();
}
