package com.lib.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lib.common.R;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of every fragment: its getLayoutId() is inflated into flContainer, and onLoadData() runs
 * once, the first time the fragment is visible with its view made (in a pager that is when its
 * page is first shown; otherwise when its view is made).
 */
public abstract class BaseFragment extends RxFragment {
    protected Activity currActivity;
    protected FrameLayout flContainer;
    /**
     * True once onLoadData() has run.
     */
    protected boolean isInitializedData;

    protected abstract int getLayoutId();

    /**
     * Runs once, the first time the fragment is visible with its view made.
     */
    protected void onLoadData() {
    }

    /**
     * Hook where a fragment attaches its listeners; each fragment calls it itself once its views
     * are found.
     */
    protected void setListener() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Null until the fragment is attached.
        currActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached here; the container adds the returned root itself.
        View root = inflater.inflate(R.layout.common_fragment_base, container, false);
        flContainer = root.findViewById(R.id.common_fl_container);
        inflater.inflate(getLayoutId(), flContainer, true);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside a pager the hint keeps its default of true, so the data loads as soon as the
        // view is made.
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager can call this before the view exists. tryLoadData then waits for onViewCreated.
        super.setUserVisibleHint(isVisibleToUser);
        tryLoadData();
    }

    private void tryLoadData() {
        // Whichever of the two calls comes last triggers the load. The flag is set before
        // onLoadData and never reset, so a recreated view does not load again.
        if (!isInitializedData && getView() != null && getUserVisibleHint()) {
            isInitializedData = true;
            onLoadData();
        }
    }
}
