package app.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Reports 90% of the items panel's getWidth(), read on each call. For example, 500 gives 450.
 */
class ErrorLabel extends Label {
	final ItemsLoader loader;
	ErrorLabel(ItemsLoader iloader, CharSequence text, Label.LabelStyle style) {
		super(text, style);
		loader = iloader;
	}
	
	@Override
	public float getPrefWidth() {
		return loader.panel.itemsContent.getWidth()*0.9f;
	}
}
