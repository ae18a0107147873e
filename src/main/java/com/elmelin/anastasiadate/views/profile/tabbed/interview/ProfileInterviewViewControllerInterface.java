/*
 * Supplies the interview view with the question and answer entries it draws, in list order.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.interview;

import com.elmelin.anastasiadate.data.member.Interview;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface ProfileInterviewViewControllerInterface extends ViewController {
    List<Interview> interviews();
}
