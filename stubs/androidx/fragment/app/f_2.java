// Stands in for androidx.fragment.app.Fragment under its scrambled name: hands each scrambled member on to the real Fragment (fragment 1.3.6).
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class f_2 extends Fragment {
    public FragmentActivity B() { return getActivity(); }
    public Context I() { return getContext(); }
    public FragmentActivity J1() { return requireActivity(); }
    public LayoutInflater R() { return getLayoutInflater(); }
    public Resources c0() { return getResources(); }
    public String j0(int resId) { return getString(resId); }
    public String k0(int resId, Object... formatArgs) { return getString(resId, formatArgs); }
    public boolean r0() { return isAdded(); }
    public void Z1(Intent intent) { startActivity(intent); }
    public <I, O> ActivityResultLauncher<I> H1(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return registerForActivityResult(contract, callback);
    }

    // Scrambled lifecycle overrides: the real method calls the scrambled one, whose default is the real super call.
    @Override public void onCreate(Bundle savedInstanceState) { H0(savedInstanceState); }
    public void H0(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return L0(inflater, container, savedInstanceState); }
    public View L0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return super.onCreateView(inflater, container, savedInstanceState); }
    @Override public void onResume() { c1(); }
    public void c1() { super.onResume(); }
    @Override public void onPause() { X0(); }
    public void X0() { super.onPause(); }
    @Override public void onSaveInstanceState(Bundle outState) { d1(outState); }
    public void d1(Bundle outState) { super.onSaveInstanceState(outState); }
    @Override public void onDestroy() { M0(); }
    public void M0() { super.onDestroy(); }
}
