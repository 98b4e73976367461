/*
 * Inflates the subclass's layout and runs initData, initView and initListener on it in that order.
 */
package com.velsavex.offline.phone.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates the layout, then runs initData, initView and initListener in that order.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentView(), container, false);
        initData();
        // The inflated view is passed in because getView() still returns null until onCreateView
        // returns.
        initView(view);
        initListener();
        return view;
    }

    public abstract int getContentView();

    public abstract void initData();

    public abstract void initView(View view);

    public abstract void initListener();
}
