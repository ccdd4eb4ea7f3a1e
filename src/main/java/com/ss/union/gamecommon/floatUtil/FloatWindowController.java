package com.ss.union.gamecommon.floatUtil;

/**
 * The cross-promotion window a FloatWindowBuilder describes: a CrossPromotionFloatView with the
 * builder's view, size and position.
 */
class FloatWindowController extends AbstractFloatWindow {

    private final BaseFloatView floatView;

    /**
     * Everything is set up here, once; show() and dismiss() only pass on to the view, so later
     * builder changes are not seen.
     */
    FloatWindowController(FloatWindow.FloatWindowBuilder builder) {
        floatView = new CrossPromotionFloatView(builder.activity, builder.crossPromotion);
        floatView.setSize(builder.width, builder.height);
        floatView.setView(builder.view);
        floatView.setPosition(builder.gravity, builder.x, builder.y);
    }

    @Override
    public void show() {
        floatView.show();
    }

    @Override
    public void dismiss() {
        floatView.dismiss();
    }
}
