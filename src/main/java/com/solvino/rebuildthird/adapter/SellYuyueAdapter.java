package com.solvino.rebuildthird.adapter;

/**
 * Holds only the click interface of the sell-appointment list. The list itself is bound by
 * adapter/QueryAdapter, which takes this listener type; SellYuyueFragment declares a field of this
 * type but never builds it, so no adapter code lives here.
 */
public class SellYuyueAdapter {

    //点击事件
    public interface OnAttentionListener {
        /**
         * A status change for one order, e.g. -1 cancel; the fragment maps the status to its
         * request.
         */
        void onAttentionClick(String formId, int status);

        /**
         * The rating request for one order and the user to rate.
         */
        void onAttentionClick(String formId, String userId, int position);
    }
}
