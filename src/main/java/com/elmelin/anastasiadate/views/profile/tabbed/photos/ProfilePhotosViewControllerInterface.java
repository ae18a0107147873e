/*
 * Feeds the photos tab: the lady's id and name, the profile and chat photo lists, chat image
 * sources by base name, and tap callbacks that take an index into the tapped list.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface ProfilePhotosViewControllerInterface extends ViewController {
    long profileId();

    String name();

    List<FullPhotoInfo> profilePhotosInfo();

    List<FullPhotoInfo> chatPhotosInfo();

    Description chatDescription(String photoBaseName);

    void onProfilePhotoSelected(int position);

    void onChatPhotoSelected(int position);
}
