package com.elmelin.anastasiadate.views.profile;

import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.subscription.RunnableSubscription;

import java.util.List;
import java.util.Map;

/**
 * What a lady's profile screen gives the controllers of its tabs.
 */
public interface ProfileViewControllerInterface {
    /** The loaded profile, or null while it is loading. */
    MemberProfile profile();

    /** Runs each time the profile is (re)loaded. */
    RunnableSubscription onProfileUpdated();

    /** Runs each time the chat photos are (re)loaded. */
    RunnableSubscription onCombinedPhotosDataUpdated();

    /** The profile's photos; empty while the profile is loading. */
    List<FullPhotoInfo> profilePhotosInfo();

    /** The photos the lady sent the client in chat; empty until they are loaded. */
    List<FullPhotoInfo> chatPhotosInfo();

    /** How each chat photo is loaded, by its base name. */
    Map<String, Description> chatPhotoDescriptions();

    /** The image server options the chat photos are loaded with. */
    void setOptionsProvider(LadyInfoHandler.TransformationOptionsProvider provider);
}
