/*
 * Binds the video trimmer layout to typed view references. inflate builds
 * R.layout.fragment_video_trimmer and hands its root to bind. bind looks up every required child
 * by id and throws a NullPointerException naming the first one that is missing; otherwise it
 * passes all views to the private constructor. The constructor is reachable only through bind, and
 * bind checks each lookup, so every instance has all of its fields non-null.
 */
package com.fenriro.sdk.trimmer;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.WaitDialogView;
import com.fenriro.sdk.resources4.R;
import com.fenriro.sdk.veui.ui.widget.TrimmerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;

public final class VideoTrimmerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field is final and set once in the constructor from a view that bind found, so
     * it refers to the same view for the whole life of the binding.
     */
    @NonNull
    public final AppCompatImageView aspectButton;

    @NonNull
    public final RecyclerView aspectsRecyclerView;

    @NonNull
    public final RecyclerView actionButtonsRecyclerView;

    @NonNull
    public final AppCompatImageButton playButton;

    @NonNull
    public final TextView currentTimeText;

    @NonNull
    public final TextView totalTimeText;

    @NonNull
    public final RecyclerView transitionsRecyclerView;

    @NonNull
    public final TimelineContainerView timelineView;

    @NonNull
    public final ConstraintLayout constraintRoot;

    @NonNull
    public final TextView thumbsHintText;

    @NonNull
    public final RecyclerView thumbsRecyclerView;

    @NonNull
    public final FrameLayout surfaceParent;

    @NonNull
    public final AppCompatImageView cancelButton;

    @NonNull
    public final AppCompatImageView doneButton;

    @NonNull
    public final SurfaceView surfaceView;

    @NonNull
    public final TrimmerView trimmer;

    @NonNull
    public final WaitDialogView waitDialog;

    /**
     * Arguments are matched only by position, and many share a type (four RecyclerViews, three
     * TextViews, three AppCompatImageViews, three Barriers, two ConstraintLayouts), so a reordered
     * call in bind would still compile but put the wrong view in a field.
     */
    private VideoTrimmerBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView aspectButton,
                                @NonNull RecyclerView aspectsRecyclerView, @NonNull Barrier actionsBarrier,
                                @NonNull Barrier contentBackgroundBarrier, @NonNull Barrier contentBarrier,
                                @NonNull RecyclerView actionButtonsRecyclerView, @NonNull AppCompatImageButton playButton,
                                @NonNull TextView currentTimeText, @NonNull TextView totalTimeText,
                                @NonNull RecyclerView transitionsRecyclerView,
                                @NonNull TimelineContainerView timelineView,
                                @NonNull ConstraintLayout constraintRoot, @NonNull TextView thumbsHintText,
                                @NonNull RecyclerView thumbsRecyclerView,
                                @NonNull FrameLayout surfaceParent,
                                @NonNull AppCompatImageView cancelButton, @NonNull AppCompatImageView doneButton,
                                @NonNull SurfaceView surfaceView, @NonNull TrimmerView trimmer,
                                @NonNull WaitDialogView waitDialog) {
        this.rootView = rootView;
        this.currentTimeText = currentTimeText;
        this.totalTimeText = totalTimeText;
        this.trimmer = trimmer;
        this.aspectButton = aspectButton;
        this.playButton = playButton;
        this.surfaceView = surfaceView;
        this.cancelButton = cancelButton;
        this.doneButton = doneButton;
        this.aspectsRecyclerView = aspectsRecyclerView;
        this.constraintRoot = constraintRoot;
        this.surfaceParent = surfaceParent;
        this.thumbsHintText = thumbsHintText;
        this.thumbsRecyclerView = thumbsRecyclerView;
        this.actionButtonsRecyclerView = actionButtonsRecyclerView;
        this.timelineView = timelineView;
        this.transitionsRecyclerView = transitionsRecyclerView;
        this.waitDialog = waitDialog;
    }

    /**
     * Returns the view that bind received, which is the top of the inflated layout when the
     * binding comes from inflate.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, because parent.addView is called on it
     * otherwise.
     */
    @NonNull
    public static VideoTrimmerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the inflater build the root's layout
        // params from parent; attaching is then done by hand below.
        View root = inflater.inflate(R.layout.fragment_video_trimmer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing child throws only once the root has already
        // been added to parent.
        return bind(root);
    }

    /**
     * Returns a binding only when every required child is found under rootView; otherwise it
     * reports the first id, in lookup order, that found nothing.
     */
    @NonNull
    public static VideoTrimmerBinding bind(@NonNull View rootView) {
        // The id of each lookup is kept so that a missing view can be named in the error.
        int id;
        // Each failed check leaves the labelled block with break missingId, which skips the return
        // at the block's end and lands on the error code below while id still holds the failing
        // id.
        missingId:
        {
            // Lookups run in alphabetical order of the id names, and that order decides which view
            // is reported when several are absent; with both trimPlayButton and trimmerWaitDialog
            // missing, trimPlayButton is named.
            id = R.id.singleTrimmerCurrentTimeView;
            TextView currentTimeText = rootView.findViewById(id);
            if (currentTimeText == null) {
                break missingId;
            }
            id = R.id.singleTrimmerTotalTimeView;
            TextView totalTimeText = rootView.findViewById(id);
            if (totalTimeText == null) {
                break missingId;
            }
            id = R.id.singleTrimmerView;
            TrimmerView trimmer = rootView.findViewById(id);
            if (trimmer == null) {
                break missingId;
            }
            id = R.id.trimAspectBtn;
            AppCompatImageView aspectButton = rootView.findViewById(id);
            if (aspectButton == null) {
                break missingId;
            }
            id = R.id.trimPlayButton;
            AppCompatImageButton playButton = rootView.findViewById(id);
            if (playButton == null) {
                break missingId;
            }
            id = R.id.trimSurfaceView;
            SurfaceView surfaceView = rootView.findViewById(id);
            if (surfaceView == null) {
                break missingId;
            }
            id = R.id.trimmerActionCancelButton;
            AppCompatImageView cancelButton = rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }
            id = R.id.trimmerActionDoneButton;
            AppCompatImageView doneButton = rootView.findViewById(id);
            if (doneButton == null) {
                break missingId;
            }
            id = R.id.trimmerActionsBarrier;
            Barrier actionsBarrier = rootView.findViewById(id);
            if (actionsBarrier == null) {
                break missingId;
            }
            id = R.id.trimmerAspectsRecyclerView;
            RecyclerView aspectsRecyclerView = rootView.findViewById(id);
            if (aspectsRecyclerView == null) {
                break missingId;
            }
            id = R.id.trimmerContentBackgroundBarrier;
            Barrier contentBackgroundBarrier = rootView.findViewById(id);
            if (contentBackgroundBarrier == null) {
                break missingId;
            }
            id = R.id.trimmerContentBarrier;
            Barrier contentBarrier = rootView.findViewById(id);
            if (contentBarrier == null) {
                break missingId;
            }
            // The root becomes constraintRoot by cast rather than lookup, so a root that is not a
            // ConstraintLayout fails with a ClassCastException instead of the missing-view error.
            ConstraintLayout constraintRoot = (ConstraintLayout) rootView;
            id = R.id.trimmerSurfaceParentView;
            FrameLayout surfaceParent = rootView.findViewById(id);
            if (surfaceParent == null) {
                break missingId;
            }
            id = R.id.trimmerThumbsHintText;
            TextView thumbsHintText = rootView.findViewById(id);
            if (thumbsHintText == null) {
                break missingId;
            }
            id = R.id.trimmerThumbsRecyclerView;
            RecyclerView thumbsRecyclerView = rootView.findViewById(id);
            if (thumbsRecyclerView == null) {
                break missingId;
            }
            id = R.id.trimmerTimelineActionButtonsRecyclerView;
            RecyclerView actionButtonsRecyclerView = rootView.findViewById(id);
            if (actionButtonsRecyclerView == null) {
                break missingId;
            }
            id = R.id.trimmerTimelineView;
            TimelineContainerView timelineView = rootView.findViewById(id);
            if (timelineView == null) {
                break missingId;
            }
            id = R.id.trimmerTransitionsRecyclerView;
            RecyclerView transitionsRecyclerView = rootView.findViewById(id);
            if (transitionsRecyclerView == null) {
                break missingId;
            }
            id = R.id.trimmerWaitDialog;
            WaitDialogView waitDialog = rootView.findViewById(id);
            if (waitDialog == null) {
                break missingId;
            }
            // constraintRoot is passed twice, once as the binding's root and once for the public
            // field of the same name, so getRoot() and constraintRoot are the same object.
            return new VideoTrimmerBinding(constraintRoot, aspectButton, aspectsRecyclerView, actionsBarrier, contentBackgroundBarrier, contentBarrier, actionButtonsRecyclerView,
                    playButton, currentTimeText, totalTimeText, transitionsRecyclerView, timelineView, constraintRoot, thumbsHintText, thumbsRecyclerView,
                    surfaceParent, cancelButton, doneButton, surfaceView, trimmer, waitDialog);
        }
        // getResourceName gives the package:type/entry form of the id. For example, if only
        // trimAspectBtn is absent, the three lookups before it succeed, id is R.id.trimAspectBtn,
        // and the message ends with id/trimAspectBtn after its package prefix.
        String missingId = rootView.getResources().getResourceName(id);
        // This point is reached only after a lookup returned null, since the block's single normal
        // exit is the return. NullPointerException is unchecked, so callers of bind and inflate
        // need not declare it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
