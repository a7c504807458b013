/*
 * Builds a compact selector made of a text label and a down-arrow button, with a pop-up menu of
 * radio items that is opened by pressing either control. create() must run first, because it
 * builds the label, arrow and menu that every other method uses. The update methods queue their
 * widget work through Fluent.beginOnMainThread, while the action setters and the enable flag take
 * effect at once. Each mouse press goes through performMouseDownAction, which either runs the
 * button callback or opens the menu, depending on the two flags.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.issues.models.SourceDropdownComponentModel;
import com.solnotix.core.issues.views.DropdownOrButtonComponent;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.TextUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SourceSelectionDropDownComponent extends Composite implements DropdownOrButtonComponent<SourceDropdownComponentModel>{

	private Composite arrowComposite;
	private Label dropdownLabel;
	private Menu dropDown;
	private MenuItem selectedDropDown;
	private String selectedValue;
	
	/**
	 * When true, a press runs onButtonClickedAction instead of opening the menu;
	 * setButtonBehaviorEnabled also hides the arrow at the same time.
	 */
	private boolean isButtonBehaviorEnabled = false;
	private boolean isDropDownEnabled = true;
	/**
	 * Shown in the label by create() and used for the trailing menu entry on each updateItems, so
	 * changing it later only shows after one of those runs.
	 */
	private String inlineItemActionText = "";
	
	/**
	 * No-op defaults, so a press before any setter is called runs nothing.
	 */
	private Runnable onButtonClickedAction = new EmptyRunnable();
	private Runnable onInlineItemClickedAction = new EmptyRunnable();
	private Consumer<String> onItemSelectedAction = new EmptyConsumer<String>();
	
	private static final int TEXT_HEIGHT = 25;
	private static final int MAX_DROPDOWN_WIDTH = 800;
	private static final int MAX_LABEL_WIDTH = 400;
	
	public SourceSelectionDropDownComponent(Composite parentComposite, int style) {
		super(parentComposite, style);
	}
	
	@Override
	public void setModel(SourceDropdownComponentModel model) {
		
	}
	
	public void create() {
		
		GridLayout parentLayoutGL = new GridLayout(2, false);
		parentLayoutGL.marginWidth = 0;
		parentLayoutGL.marginHeight = 0;
		setLayout(parentLayoutGL);
		
		GridData componentGD = new GridData(SWT.FILL, SWT.CENTER, true, true);
		// With TEXT_HEIGHT 25, the row is hinted to 20 pixels high.
		componentGD.heightHint = TEXT_HEIGHT - 5;
		setLayoutData(componentGD);
		
		ThemeUtils.setCssClass(this, "products_tab__background");

		dropdownLabel = new Label(this, SWT.NONE);
		dropdownLabel.setText(inlineItemActionText);
		
		dropdownLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				performMouseDownAction();
			}
		});

		arrowComposite = new Composite(this, SWT.NONE);
		GridData arrowCompositeGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		arrowComposite.setLayout(new FillLayout());
		arrowComposite.setLayoutData(arrowCompositeGD);

		Button dropdownArrowButton = new Button(arrowComposite, SWT.ARROW | SWT.DOWN);
		dropdownArrowButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				performMouseDownAction();
			}
		});

		// The menu is owned by the shell, not by this composite, so showDropdown positions it in
		// display coordinates.
		dropDown = new Menu(getShell(), SWT.POP_UP);

		layout();
	}
	
	public void setButtonAction(Runnable buttonAction) {
		this.onButtonClickedAction = buttonAction;
	}
	
	public void setInlineItemAction(Runnable inlineItemAction) {
		this.onInlineItemClickedAction = inlineItemAction;
	}
	
	public void setItemSelectedAction(Consumer<String> itemSelectedAction) {
		this.onItemSelectedAction = itemSelectedAction;
	}

	public void setInlineItemActionText(String text) {
		this.inlineItemActionText = text;
	}

	/**
	 * Rebuilds the whole menu: one radio item per entry in the map's iteration order, a separator
	 * after the last one, and then a push item carrying inlineItemActionText. An empty map leaves
	 * only the push item.
	 */
	public void updateItems(Map<String, String> items) {
		
		Fluent.beginOnMainThread().thenAsync(aVoid -> {
			int maxWidth = 100;
			clearMenu(dropDown);

			int index = 0;
			GC gc = new GC(this);
			for(Map.Entry<String, String> item : items.entrySet()) {
				MenuItem dropDownItem = new MenuItem(dropDown, SWT.RADIO );
				dropDownItem.setText(TextUtils.rightTruncateString(item.getValue(), gc, MAX_DROPDOWN_WIDTH));
				dropDownItem.setToolTipText(item.getValue());
				// the item's key is stored under its full value
				dropDownItem.setData(item.getValue(), item.getKey());
				dropDownItem.addListener(SWT.Selection, event -> {
					// Radio menu items also fire Selection when they are deselected, so only the
					// newly checked item goes on.
					if (!((MenuItem) event.widget).getSelection()) {
						return;
					}
					selectedDropDown = (MenuItem) event.widget;
					selectedDropDown.setSelection(true);
					// The label shows the text of the item, which may be truncated, while the
					// callback receives the entry's key.
					selectedValue = selectedDropDown.getText();

					dropdownLabel.setText(selectedValue);
					onItemSelectedAction.accept((String) dropDownItem.getData(item.getValue()));
				});
				
				// Only true on the final entry, so the separator appears only when there is at
				// least one entry.
				if (index == items.size() - 1) {
					new MenuItem(dropDown, SWT.SEPARATOR);
				}
				
				index++;
			}
			gc.dispose();

			MenuItem configureDropDownItem = new MenuItem(dropDown, SWT.PUSH);
			configureDropDownItem.setText(inlineItemActionText);
			configureDropDownItem.addListener(SWT.Selection, i -> {
				onInlineItemClickedAction.run();
			});

			// maxWidth is still 100 here, which is below 800, so the label is sized 120 by 25.
			int newWidth = maxWidth > MAX_DROPDOWN_WIDTH ? MAX_DROPDOWN_WIDTH : maxWidth;

			dropdownLabel.setSize(newWidth + 20 , TEXT_HEIGHT);
			return MoreFutures.immediateNull();
		});
	}

	/**
	 * Disposes every item, including the separator and the trailing push item.
	 */
	public static void clearMenu(Menu menu) {
		for (MenuItem item : menu.getItems())
			item.dispose();
	}

	public void setButtonBehaviorEnabled(boolean enabled) {
		Fluent.beginOnMainThread().thenAsync(aVoid -> {
			
			((GridData) arrowComposite.getLayoutData()).exclude = enabled;
			arrowComposite.setVisible(!enabled);
			isButtonBehaviorEnabled = enabled;
			
			requestLayout();
			// Lays out the parent as well, since this composite's own size hint changes when the
			// arrow column goes away.
			getParent().layout();
			return MoreFutures.immediateNull();
		});
	}

	public void setMainText(String text) {
		
		Fluent.beginOnMainThread().thenAsync(aVoid -> {		
			dropdownLabel.setToolTipText(text);
			selectedValue = text;
			
			// Also sets the label's width hint to at most 400. For example, a 520-pixel text gives
			// a 400 hint, and its text is cut to fit 390.
			int textWidth = getLabelMaxWidth(dropdownLabel, text, MAX_LABEL_WIDTH);
			
			if (textWidth > MAX_LABEL_WIDTH) {
				GC gc = new GC(dropdownLabel);
				dropdownLabel.setText(TextUtils.rightTruncateString(text, gc, MAX_LABEL_WIDTH - 10));
				gc.dispose();
			}
			else {
				dropdownLabel.setText(text);
			}
			
			requestLayout();
			return MoreFutures.immediateNull();
		});
	}
	
	/**
	 * Only sets the flag; the pop-up and button callback are then ignored on press until it is set
	 * true again.
	 */
	public void setControlEnabled(boolean enabled) {
		this.isDropDownEnabled = enabled;
	}

	private void performMouseDownAction() {
		
		if (isDropDownEnabled) {
			if (isButtonBehaviorEnabled) {
				onButtonClickedAction.run();
			} else if (dropDown.getItemCount() > 0) {
				showDropdown();
			}
		}
	}
	
	private void showDropdown() {
		// Items are matched ignoring case. The text set by setMainText is stored untruncated, so
		// it only matches an item whose menu text was not shortened.
		for (MenuItem item : dropDown.getItems()) {
			if (item.getText().equalsIgnoreCase(selectedValue)) {
				item.setSelection(true);
			}
		}
		
		// The point is taken from the parent's top-left corner, 10 pixels below the label's
		// height.
		dropDown.setLocation(getParent().toDisplay(0, dropdownLabel.getBounds().height + 10));
		dropDown.setVisible(true);
	}
	
	private int calculateTextWidth(Drawable drawable, String labelText) {
		GC gc = new GC(drawable);
		Point point = gc.textExtent(labelText);
		gc.dispose();
		return point.x;
	}
	
	/*
	 * Sets the label's width hint to the text width, capped at maxWidth,
	 * and returns the uncapped text width.
	 */
	private int getLabelMaxWidth(Label label, String labelText, int maxWidth) {
		int textWidth = calculateTextWidth(label, labelText);
		int hintWidth = (textWidth > maxWidth) ? maxWidth : textWidth;

		GridData labelGD = new GridData();
		labelGD.widthHint = hintWidth;
		label.setLayoutData(labelGD);

		return textWidth;
	}
}
