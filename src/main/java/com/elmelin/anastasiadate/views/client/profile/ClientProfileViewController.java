/*
 * Runs the client profile screen. On activation it loads the profile through UpdateProfile behind
 * a blocking spinner, and after a successful load it rebuilds the list of profile parameters and
 * refreshes the view. Each parameter ties together a description, an item factory, a click handler
 * and a key. When a parameter's data changes, the new value goes to the ClientProfileManager
 * singleton and, if it actually changed, a save runs in the background. Photo changes go through a
 * read-media permission check and a chooser, then onActivityResult. The chosen image waits in
 * _imageToShow until savePhoto uploads it to the selected slider slot, and resetNeedUpload deletes
 * its file and clears it.
 */
package com.elmelin.anastasiadate.views.client.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.OperationResult;
import com.elmelin.anastasiadate.data.client.EditableParametersItemDescription;
import com.elmelin.anastasiadate.data.client.ItemErrorValidator;
import com.elmelin.anastasiadate.data.client.ParametersItemDescription;
import com.elmelin.anastasiadate.data.client.ProfileParameter;
import com.elmelin.anastasiadate.data.client.SimpleParametersItemDescription;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.data.profile.HeightWeightListsStorage;
import com.elmelin.anastasiadate.data.profile.UpdateProfile;
import com.elmelin.anastasiadate.data.search.Criteria;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.dispatch.ClientProfileUpdater;
import com.elmelin.anastasiadate.dispatch.SaveClientProfilePhoto;
import com.elmelin.anastasiadate.dispatch.SavePhotoWithIndicator;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.server.RunInBackGround;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.LoggedInErrorHandler;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.functional.features.FeaturedAction;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.properties.BirthDateCriterionDescription;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.properties.EditableCriterionDescription;
import com.elmelin.anastasiadate.properties.SingleChoiceCriterionDescription;
import com.elmelin.anastasiadate.utils.MediaUtils;
import com.elmelin.anastasiadate.utils.PermissionManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.views.RootViewControllerInterface;
import com.elmelin.anastasiadate.views.client.profile.items.EditableParameterItemFactory;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItem;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItemFactory;
import com.elmelin.anastasiadate.views.client.profile.items.PickerParameterItemFactory;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.elmelin.anastasiadate.widget.criterions.DateCriterionItemClickHandler;
import com.elmelin.anastasiadate.widget.criterions.EditableCriterionItemClickHandler;
import com.elmelin.anastasiadate.widget.criterions.FocusCleaner;
import com.elmelin.anastasiadate.widget.criterions.ItemClickHandler;
import com.elmelin.anastasiadate.widget.criterions.SingleChoiceItemClickHandler;
import com.elmelin.anastasiadate.widget.picker.BasicCaptureController;
import com.elmelin.anastasiadate.widget.properties.Item;
import com.elmelin.anastasiadate.widget.properties.OnItemClickListener;
import com.elmelin.shared.android.data.images.ExternalImage;
import com.elmelin.shared.android.utils.images.ImageFromFileRotator;
import com.elmelin.shared.android.utils.images.ImageFromUriRotator;
import com.elmelin.shared.android.utils.images.ImageSaving;
import com.elmelin.shared.android.utils.images.ImageUtils;
import com.qulix.mdtlib.functional.Factory;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.views.traits.BackHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts both as the controller of ClientProfileView and as the callback target the view and the
 * save operations receive through "this".
 */
public class ClientProfileViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, ClientProfileView> implements ClientProfileViewControllerInterface {

    /**
     * Set by fileToSave and read back in onActivityResult for a camera result, so the capture must
     * use the path handed out by this same instance.
     */
    private File _cameraPhotoStorage;
    private RootViewControllerInterface _parentController;
    /**
     * Both flags record a chooser request made while the read-media check failed;
     * onRequestPermissionsResult shows the matching chooser and clears the flag.
     */
    private boolean _havePendingImagePicker = false;
    private boolean _havePendingRemovableImagePicker = false;

    /**
     * Being transient, it is not serialized with the controller and stays null until onActivate
     * assigns it.
     */
    private transient AuthManager _authManager;

    /**
     * Image picked or captured but not yet uploaded; null means nothing is pending.
     */
    private ExternalImage _imageToShow;

    /**
     * Stays null until update() runs after a successful profile load, so parameters() returns null
     * before then; each update replaces the whole list.
     */
    private List<ProfileParameter> _parameters = null;

    public ClientProfileViewController(RootViewControllerInterface parentController) {
        _parentController = parentController;
    }

    @Override
    public void onActivate() {
        // The transient auth manager is fetched again on every activation, before anything below
        // reads the current user.
        _authManager = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class);
        super.onActivate();
        // Shows the account name at once; after a successful load the receiver below replaces it
        // with the profile's first name.
        view().setClientTitle(_authManager.currentUser().name());
        // Three exclusive paths: rerun an operation left to retry, finish the screen if reload was
        // cancelled, or start a fresh profile load.
        if (hasOperationToRetry()) {
            performRetryOperation();
        } else if (isReloadCancelled()) {
            activity().finish();
        } else {
            // The load is wrapped as a RetryableOperation, so the retry branch above can rerun it
            // on a later activation instead of building a new one.
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform() {
                    // The Runnable passed as the third argument finishes the activity when the
                    // wait dialog runs it.
                    return BlockingSpinnerWaitDialog.withOperation(activity(), new UpdateProfile(ClientProfileViewController.this, new Receiver<OperationResult>() {
                        @Override
                        public void receive(OperationResult operationResult) {
                            // Only a successful result rebuilds the parameters and view; any other
                            // result leaves the screen as it was.
                            if (operationResult == OperationResult.Success) {
                                update();
                                view().update();
                                view().setClientTitle(ClientProfileManager.instance().firstName());

                                // Below API 33 a pending image is uploaded here after the reload,
                                // while from API 33 up onActivityResult uploads it at once.
                                // Because the two SDK checks exclude each other, only one of these
                                // paths uploads a given image.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && _imageToShow != null) {
                                    savePhoto(currentIndex());
                                }
                            }
                        }
                    }), new Runnable() {
                                @Override
                                public void run() {
                                    activity().finish();
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Uploads _imageToShow into the slider slot given by index on a background operation. The view
     * is passed along, so the operation can report progress on it.
     */
    private void savePhoto(final int index) {
        new RunInBackGround(new Factory<Operation>() {
            @Override
            public Operation create() {
                return new SaveClientProfilePhoto(ClientProfileViewController.this,
                        index,
                        _imageToShow,
                        view(),
                        new SavePhotoWithIndicator.PhotoSavedListener() {
                            @Override
                            public void photoSaved() {
                                // After a successful upload the temporary file is deleted and the
                                // pending image cleared, so a later reload does not upload it
                                // again.
                                resetNeedUpload();
                                // The save can finish after the screen was deactivated; the slider
                                // is refreshed only while the controller is active.
                                if (isActive()) {
                                    view().updateSliderContent();
                                }
                            }

                            @Override
                            public void errorOccurred() {

                            }
                        });
            }
        });
    }

    @Override
    public BackHandler.BackResult handleBack() {
        // Back always closes the activity, and FullyHandled stops any other back handling.
        activity().finish();
        return BackHandler.BackResult.FullyHandled;
    }

    @Override
    public void onPhotoClicked() {
        // With permission the removable chooser opens at once; without it the request is
        // remembered and replayed after the permission result.
        if (PermissionManager.checkReadMediaPermission(activity())) {
            view().showRemovableImageChooser(new BasicCaptureController(activity()), this);
        } else {
            _havePendingRemovableImagePicker = true;
        }
    }

    @Override
    public void onDummyClicked() {
        // Same deferral as onPhotoClicked, but it opens the plain image chooser rather than the
        // removable one.
        if (PermissionManager.checkReadMediaPermission(activity())) {
            view().showImageChooser(new BasicCaptureController(activity()), this);
        } else {
            _havePendingImagePicker = true;
        }
    }

    @Override
    public void onRemovePhoto() {
        // The photo is removed locally and the slider redrawn first, so the change shows before
        // the server save starts.
        ClientProfileManager.instance().removePhoto(currentIndex());
        view().updateSliderContent();

        new RunInBackGround(new Factory<Operation>() {
            @Override
            public Operation create() {
                // The empty composite is what RunInBackGround receives; whichever action the
                // validator picks supplies the real save as its slave.
                final CompositeOperation operation = new CompositeOperation();

                // The validator decides which action runs. Each one places its save as the
                // composite's slave. Both send server errors to handleError; the featured path
                // passes it every answer, 200 included.
                new FeaturedAction(new UserProfileAvailabilityValidator())
                        .withDefaultAction(new Runnable() {
                            @Override
                            public void run() {
                                operation.setSlave(new ClientProfileUpdater(ClientProfileViewController.this).saveProfileInfo());
                            }
                        })
                        .withFeaturedAction(new Runnable() {
                            @Override
                            public void run() {
                                operation.setSlave(new ClientProfileUpdater(new ApiReceiver<EmptyResponse>() {
                                    @Override
                                    public void receive(int responseStatusCode, EmptyResponse serverResponse, ErrorList errors) {
                                        handleError(responseStatusCode, errors);
                                    }
                                }).saveProfileInfo());
                            }
                        }).perform();

                return operation;
            }
        });
    }

    @Override
    public File fileToSave() {
        // Each call prepares a fresh image path and remembers it in _cameraPhotoStorage. Whether
        // external storage may be used is decided by the read-media permission check.
        final ImageSaving imageSaving = new ImageSaving(activity().getString(R.string.app_name));
        final boolean isExternalStorageAvailable = PermissionManager.isReadMediaPermissionsGranted(activity());
        _cameraPhotoStorage = imageSaving.prepareImagePath(activity(), isExternalStorageAvailable);
        return _cameraPhotoStorage;
    }

    @Override
    public void updateFirstName(String firstName) {
        // update returns whether the value changed, so an unchanged name sends no request. A
        // changed name is saved through the refreshing updater's account save, not the info save.
        if (ClientProfileManager.instance().update("first-name", firstName)) {
            new RunInBackGround(new Factory<Operation>() {
                @Override
                public Operation create() {
                    return ClientProfileUpdater.refreshingClient(ClientProfileViewController.this).saveProfileAccount();
                }
            });
        }
    }

    @Override
    public List<ProfileParameter> parameters() {
        // Returns the live list built by update(), or null before the first successful load.
        return _parameters;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result replaces the pending image; calling resetNeedUpload first deletes the
        // file of any image that was still waiting.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BasicCaptureController.GALLERY_REQUEST) {
                // A gallery result with no Uri leaves the pending image untouched.
                Uri photoUri = data.getData();
                if (photoUri != null) {
                    resetNeedUpload();
                    _imageToShow = ImageUtils.getCorrectOrientedImage(new ImageFromUriRotator(DateApplication.getContext(), photoUri));
                }
            } else if (requestCode == BasicCaptureController.CAMERA_REQUEST) {
                // The captured file at the path from fileToSave is added to the gallery, then
                // loaded with its orientation corrected.
                MediaUtils.addToGallery(activity(), _cameraPhotoStorage);
                resetNeedUpload();
                _imageToShow = ImageUtils.getCorrectOrientedImage(new ImageFromFileRotator(DateApplication.getContext(), _cameraPhotoStorage));
            }
        }

        // Runs whatever the result code was, so an image still pending from earlier is checked
        // too; an oversized one triggers a toast and its file is deleted.
        if (_imageToShow != null && !ImageUtils.isPhotoSizeAllowable(DateApplication.getContext(), _imageToShow)) {
            Toast.makeText(activity(), activity().getString(R.string.uploading_large_photo_error), Toast.LENGTH_LONG).show();
            resetNeedUpload();
        }

        // From API 33 up the image is uploaded right away into the current slider slot; lower
        // versions wait for the reload in onActivate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && _imageToShow != null) {
            savePhoto(currentIndex());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each flag is cleared after its chooser is shown, so one deferred click opens at most one
        // chooser.
        if (_havePendingImagePicker) {
            view().showImageChooser(new BasicCaptureController(activity()), this);
            _havePendingImagePicker = false;
        }

        if (_havePendingRemovableImagePicker) {
            view().showRemovableImageChooser(new BasicCaptureController(activity()), this);
            _havePendingRemovableImagePicker = false;
        }
    }

    @Override
    public int currentIndex() {
        // The selected slider position is the slot that savePhoto and onRemovePhoto act on.
        return view().selectedSliderIndex();
    }

    @Override
    public void resetNeedUpload() {
        // Does nothing when no image is pending. Otherwise it deletes the backing file if there is
        // one, ignoring the result of delete, and then drops the reference.
        if (_imageToShow != null) {
            File file = _imageToShow.file();
            if (file != null)
                file.delete();

            _imageToShow = null;
        }
    }

    @Override
    public String userName() {
        // The current first name, as loaded or last saved, not the one given at login.
        return ClientProfileManager.instance().firstName();
    }

    @Override
    protected ClientProfileView spawnView() {
        // Each spawned view gets this controller as its callback target.
        return new ClientProfileView(this);
    }

    @Override
    protected BasicErrorHandler createDefaultErrorHandler() {
        // Errors on this screen go to a handler for logged-in users, bound to the current
        // activity.
        return new LoggedInErrorHandler(activity());
    }

    /**
     * Returns true when the birth date should be shown as unset. With the feature available, that
     * is simply when no birth date is stored. Otherwise both dates must exist, share day and
     * month, and the register year must be the birth year plus 42. Example: born 15 March 1980 and
     * registered 15 March 2022 gives 2022 == 1980 + 42, so true. A missing birth date returns
     * false here, but update() then reads a null birth date anyway.
     */
    private boolean equalsDates() {
        Calendar birthDate = ClientProfileManager.instance().birthDate();
        Calendar registerDate =  ClientProfileManager.instance().registerDate();
        if (new UserProfileAvailabilityValidator().isFeatureAvailable())
            return birthDate == null;
        else
            return !(birthDate == null
                    || registerDate == null
                    || registerDate.get(Calendar.DAY_OF_MONTH) != birthDate.get(Calendar.DAY_OF_MONTH)
                    || registerDate.get(Calendar.MONTH) != birthDate.get(Calendar.MONTH)
                    || registerDate.get(Calendar.YEAR) != birthDate.get(Calendar.YEAR) + 42);
    }

    private void update() {
        // A new list replaces the old one on every call. The order of the addParameter calls below
        // sets the order of the items.
        _parameters = new ArrayList<ProfileParameter>();

        // A birth date that equalsDates treats as unset is passed as null, so the picker shows no
        // value.
        Calendar birthDate = equalsDates() ? null : ClientProfileManager.instance().birthDate();
        addParameter(new PickerParameterItemFactory(),
                new SimpleParametersItemDescription(
                        activity().getString(R.string.client_profile_birthday),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_birthday),
                        ""),
                new BirthDateCriterionDescription(
                        activity().getString(R.string.client_profile_birthday_picker_title),
                        birthDate),
                new DateCriterionItemClickHandler(),
                "birth-date"
        );
        // Height and weight use single-choice pickers fed by the stored height and weight lists,
        // with "not set" used when no value is chosen.
        addParameter(new PickerParameterItemFactory(),
                new SimpleParametersItemDescription(
                        activity().getString(R.string.client_profile_height),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_height),
                        activity().getString(R.string.client_profile_not_set)),
                new SingleChoiceCriterionDescription(
                        activity().getString(R.string.client_profile_title_prefix) + " " + activity().getString(R.string.client_profile_height),
                        activity().getString(R.string.client_profile_not_set),
                        HeightWeightListsStorage.instance().manHeightList(),
                        ClientProfileManager.instance().height()),
                new SingleChoiceItemClickHandler(),
                "height"
        );
        addParameter(new PickerParameterItemFactory(),
                new SimpleParametersItemDescription(
                        activity().getString(R.string.client_profile_weight),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_weight),
                        activity().getString(R.string.client_profile_not_set)),
                new SingleChoiceCriterionDescription(
                        activity().getString(R.string.client_profile_title_prefix) + " " + activity().getString(R.string.client_profile_weight),
                        activity().getString(R.string.client_profile_not_set),
                        HeightWeightListsStorage.instance().manWeightList(),
                        ClientProfileManager.instance().weight()),
                new SingleChoiceItemClickHandler(),
                "weight"
        );
        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(
                        activity().getString(R.string.client_profile_hometown),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_hometown),
                        new ItemErrorValidator(activity().getString(R.string.client_profile_city_error), new ItemErrorValidator.ErrorCondition() {
                            @Override
                            public boolean isError(String hometown) {
                                String city = ClientProfileManager.instance().city();
                                return TextUtils.isEmpty(hometown) && !TextUtils.isEmpty(city);
                            }
                        })
                ),
                new EditableCriterionDescription(
                        activity().getString(R.string.client_profile_hometown),
                        ClientProfileManager.instance().hometown()),
                new EditableCriterionItemClickHandler(),
                "city"
        );
        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(
                        activity().getString(R.string.client_profile_profession),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_profession)
                ),
                new EditableCriterionDescription(
                        activity().getString(R.string.client_profile_profession),
                        ClientProfileManager.instance().profession()),
                new EditableCriterionItemClickHandler(),
                "occupation"
        );
        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(
                        activity().getString(R.string.client_profile_interests),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_interests)
                ),
                new EditableCriterionDescription(
                        activity().getString(R.string.client_profile_interests),
                        ClientProfileManager.instance().interests()),
                new EditableCriterionItemClickHandler(),
                "interests"
        );
        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(
                        activity().getString(R.string.client_profile_about_myself),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_about_myself)
                ),
                new EditableCriterionDescription(
                        activity().getString(R.string.client_profile_about_myself),
                        ClientProfileManager.instance().aboutMyself()),
                new EditableCriterionItemClickHandler(),
                "character"
        );
        addParameter(new EditableParameterItemFactory(),
                new EditableParametersItemDescription(
                        activity().getString(R.string.client_profile_about_her),
                        ResourcesUtils.getSpecializedResourceID(activity(), R.drawable.icon_about_her)
                ),
                new EditableCriterionDescription(
                        activity().getString(R.string.client_profile_about_her),
                        ClientProfileManager.instance().aboutHer()),
                new EditableCriterionItemClickHandler(),
                "lady-looking-for.description"
        );

        // Pushes the freshly built list to the view. From here on, parameters() returns it.
        view().update();
    }

    @Override
    public void onDeactivate() {
        // Hides any upload progress and re-enables item click handling. That switch is a static
        // setter, so its state would otherwise carry over to the next screen.
        view().hideUploadingProgress();
        ItemClickHandler.setEnabled(true);
        super.onDeactivate();
    }

    /**
     * Appends one ProfileParameter to _parameters, so update() must already have created the list.
     * Both listeners close over the criterion description, the click handler and the key.
     */
    private <Criterion extends Criteria,
            ItemDescription extends ParametersItemDescription,
            Description extends CriterionDescription<Criterion>>
    void addParameter(ParameterItemFactory<ItemDescription> factory,
                      ItemDescription description,
                      final Description criterionDescription,
                      final ItemClickHandler<Criterion, Description> clickHandler,
                      final String key) {

        OnItemClickListener itemClickListener = new OnItemClickListener<ItemDescription>() {
            @Override
            public void onItemClick(Item<ItemDescription> item) {
                // Focus is cleared and the item scrolled into view before the handler opens its
                // editor or picker. The FocusCleaner lets the handler clear the view's focus again
                // when it is done.
                view().clearFocus();
                view().scrollToItem(item.getView());
                clickHandler.handle(ClientProfileViewController.this.activity(), item, criterionDescription, new FocusCleaner() {
                    @Override
                    public void clearFocus() {
                        ClientProfileViewController.this.view().clearFocus();
                    }
                });
            }
        };

        ParameterItem.DataChangeListener dataChangeListener = new ParameterItem.DataChangeListener() {
            @Override
            public void onDataChanged() {
                boolean hasChanged;
                // Only the first pair's second value is stored, cast to String; an empty list
                // stores null, which clears the field.
                List parameters = criterionDescription.requestParameters(key);
                if (parameters.size() > 0)
                    hasChanged = ClientProfileManager.instance().update(key, (String) ((SerializablePair) parameters.get(0)).second());
                else
                    hasChanged = ClientProfileManager.instance().update(key, null);

                // Only the "city" key goes to the account save; every other key goes to the info
                // save.
                Factory saveOperationFactory = ("city".equals(key))
                        ? new Factory<Operation>() {
                    @Override
                    public Operation create() {
                        return new ClientProfileUpdater(ClientProfileViewController.this).saveProfileAccount();
                    }
                }
                        : new Factory<Operation>() {
                    @Override
                    public Operation create() {
                        return new ClientProfileUpdater(ClientProfileViewController.this).saveProfileInfo();
                    }
                };

                // When the manager reports the value unchanged, no save runs.
                if (hasChanged)
                    new RunInBackGround(saveOperationFactory);
            }
        };

        // The key travels with the parameter so that data changes and requests reach the matching
        // profile field.
        _parameters.add(new ProfileParameter(criterionDescription, factory, description, itemClickListener, key, dataChangeListener));
    }
}
