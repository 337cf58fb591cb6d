package com.king.world.linkto.sports.base.fragment;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends AbstractSimpleFragment {

}
