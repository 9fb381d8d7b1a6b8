// Stands in for com.google.android.material.bottomsheet.BottomSheetDialogFragment under its scrambled name: hands each scrambled member on to the real one (material 1.4.0).
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class b_2 extends BottomSheetDialogFragment {
    public FragmentActivity B() { return getActivity(); }
    public Context I() { return getContext(); }
    public FragmentActivity J1() { return requireActivity(); }
    public Resources c0() { return getResources(); }
    public String j0(int resId) { return getString(resId); }
    public void g2() { dismiss(); }
    public void h2() { dismissAllowingStateLoss(); }
    public void r2(int style, int theme) { setStyle(style, theme); }
    public void t2(FragmentManager manager, String tag) { show(manager, tag); }

    // Scrambled lifecycle overrides: the real method calls the scrambled one, whose default is the real super call.
    @Override public void onCreate(Bundle savedInstanceState) { H0(savedInstanceState); }
    public void H0(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return L0(inflater, container, savedInstanceState); }
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return super.onCreateView(inflater, container, savedInstanceState); }
    @Override public void onDestroy() { M0(); }
    public void M0() { super.onDestroy(); }
}
