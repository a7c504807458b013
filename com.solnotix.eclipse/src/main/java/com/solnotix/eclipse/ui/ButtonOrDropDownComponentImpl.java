/*
 * A rounded, bordered control that works either as a drop-down selector or as a plain button.
 * create() builds a text label, an arrow label and a pop-up menu, so it must run before the other
 * setters that touch those widgets. A mouse-down on either label goes to performMouseDownAction,
 * which reads the shared enabled and button-mode flags: it either runs the button callback or
 * opens the menu. updateItems, setMainText and setButtonBehaviorEnabled change widgets on the main
 * thread, and selectedValue, written by menu selection and by setMainText, decides which radio
 * item appears checked when the menu opens.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.issues.views.DropdownOrButtonComponent;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.TextUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ButtonOrDropDownComponentImpl<TModel extends Model> extends Composite implements DropdownOrButtonComponent<TModel> {
	private static final int MAX_DROPDOWN_WIDTH = 800;
	private static final int MAX_LABEL_WIDTH = 500;
	private static final int ARC_RADIUS = 10;
	private Label dropdownArrowButton;
	private Label dropdownLabel;

	private Menu dropDown;

	private MenuItem selectedDropDown;
	private String selectedValue;
	/**
	 * When true, a click runs onButtonClickedAction instead of opening the menu, and
	 * setButtonBehaviorEnabled hides the arrow.
	 */
	private boolean isButtonBehaviorEnabled = false;
	private boolean isDropDownEnabled = true;
	/**
	 * Starts as fifteen spaces and is read in two places: by create() as the label's first text,
	 * and by updateItems for the trailing menu entry. It must be set before those calls to take
	 * effect.
	 */
	private String inlineItemActionText = StringUtils.repeat(" ", 15);
	/**
	 * Read once, when the object is built, and used only to choose which arrow glyph create()
	 * shows.
	 */
	private boolean isDarkTheme = ThemeUtils.isDarkTheme();
	/**
	 * No-op defaults let a click or selection happen safely before any callback setter is called.
	 */
	private Runnable onButtonClickedAction = new EmptyRunnable();
	private Runnable onInlineItemClickedAction = new EmptyRunnable();
	private Consumer<String> onItemSelectedAction = new EmptyConsumer();
	
	public ButtonOrDropDownComponentImpl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void setModel(TModel model) {
		//No model
	}

	@Override
	public void create() {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		setBackground(getParent().getBackground());
		
		Composite button = new Composite(this, SWT.NONE);		
		button.setLayout(new GridLayout(2, false));
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		button.setBackground(getParent().getBackground());
		
		// Fills the whole area with the parent background, then draws a gray rounded outline.
		// Width and height are reduced by one so the right and bottom edges stay inside the
		// drawable area.
		button.addPaintListener(e -> {
			GC gc = e.gc;			
			Rectangle bounds = button.getBounds();
			gc.setBackground(getParent().getBackground());
			gc.fillRectangle(bounds);
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
			gc.drawRoundRectangle(0, 0, bounds.width - 1, bounds.height - 1, ARC_RADIUS, ARC_RADIUS);
		});
		
		dropdownLabel = new Label(button, SWT.NONE);
		dropdownLabel.setText(inlineItemActionText);
		// The text label and the arrow label share one click handler, so both open the menu or
		// fire the button action.
		dropdownLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				performMouseDownAction();
			}
		});
		
		dropdownArrowButton = new Label(button, SWT.NONE);
		if (isDarkTheme) {
			dropdownArrowButton.setText("\u25bd");
		} else {
			dropdownArrowButton.setText("\u25bc");
		}
		
		GridData arrowGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		dropdownArrowButton.setLayoutData(arrowGridData);
		dropdownArrowButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				performMouseDownAction();
			}
		});
				
		// The menu belongs to the shell rather than this composite, so it can pop up outside the
		// control's bounds.
		dropDown = new Menu(getShell(), SWT.POP_UP);
		
		button.layout(true, true);
	}

	@Override
	public void setButtonAction(Runnable buttonAction) {
		this.onButtonClickedAction = buttonAction;
	}

	@Override
	public void setInlineItemAction(Runnable inlineItemAction) {
		this.onInlineItemClickedAction = inlineItemAction;
	}

	@Override
	public void setItemSelectedAction(Consumer<String> itemSelectedAction) {
		this.onItemSelectedAction = itemSelectedAction;
	}

	@Override
	public void setInlineItemActionText(String text) {
		this.inlineItemActionText = text;
	}

	@Override
	public void updateItems(Map<String, String> items) {
		// Menu items and GC are SWT resources, so the rebuild runs on the main thread. The caller
		// may be on any thread.
		Fluent.beginOnMainThread()
				.thenAsync(ignored -> {			
					// Every call discards all old entries, including the separator and the
					// trailing action item, and rebuilds the menu from scratch.
					clearMenu(dropDown);
					int index = 0;
					// The GC is used only to measure text for truncation and is disposed once the
					// loop ends. The listeners never use it.
					GC gc = new GC(this);
					
					for (Entry<String, String> item : items.entrySet()) {
						final MenuItem dropDownItem = new MenuItem(dropDown, SWT.RADIO);
						dropDownItem.setText(TextUtils.rightTruncateString(item.getValue(), gc, MAX_DROPDOWN_WIDTH));
						dropDownItem.setToolTipText(item.getValue());		
						dropDownItem.setData(item.getValue(), item.getKey());
						dropDownItem.addListener(SWT.Selection, e -> {
							// SWT sends Selection to the radio item being unchecked as well as to
							// the one being checked. This skips the unchecked one.
							if (!((MenuItem) e.widget).getSelection()) {
								return;
							}
							selectedDropDown = (MenuItem) e.widget;
							selectedDropDown.setSelection(true);
							selectedValue = selectedDropDown.getText();
							
							// Picking the entry already shown in the label changes nothing and
							// does not fire the callback.
							if (selectedValue.equals(dropdownLabel.getText())) {
								return;
							}
							
							dropdownLabel.setText(selectedValue);
							
							// The lookup uses the full value as the data key, matching how the
							// key was stored, even when the menu text is truncated.
							onItemSelectedAction.accept((String) dropDownItem.getData(item.getValue()));
						});
						
						// Placed after the last entry, this separator divides the items from the
						// trailing action item. With an empty map, no separator is added.
						if (index == items.size() - 1) {
							new MenuItem(dropDown, SWT.SEPARATOR);
						}
						index++;
					}
					
					gc.dispose();
					
					// Added on every update, even for an empty map, so after any updateItems the
					// menu has at least one item and can open.
					MenuItem configureDropDownItem = new MenuItem(dropDown, SWT.PUSH);
					configureDropDownItem.setText(inlineItemActionText);
					configureDropDownItem.addListener(SWT.Selection, e -> {
						onInlineItemClickedAction.run();						
					});
					return MoreFutures.immediateNull();
				});
	}

	/**
	 * Disposing items from the array returned by getItems empties the menu without changing the
	 * collection that is being looped over.
	 */
	public static void clearMenu(final Menu menu) {
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
	}

	@Override
	public void setButtonBehaviorEnabled(final boolean isButton) {
		Fluent.beginOnMainThread()
			.thenAsync(ignored -> {
				GridData arrowButtonGd = (GridData) dropdownArrowButton.getLayoutData();
				// With exclude set, GridLayout gives the hidden arrow no space at all, instead of
				// leaving a blank gap. The parent is laid out again so the new size takes effect.
				arrowButtonGd.exclude = isButton;
				dropdownArrowButton.setVisible(!isButton);
				isButtonBehaviorEnabled = isButton;
				requestLayout();
				getParent().layout();
				return MoreFutures.immediateNull();
			});
	}

	@Override
	public void setMainText(final String text) {
		Fluent.beginOnMainThread()
			.thenAsync(ignored -> {
				dropdownLabel.setToolTipText(text);
				this.selectedValue = text;
				// Returns the untruncated width. For example, text 620 px wide gives a 505 px hint
				// and is cut to fit 490 px, while text 300 px wide gives a 305 px hint and is
				// shown in full.
				int textWidth = getLabelMaxWidth(dropdownLabel, text, MAX_LABEL_WIDTH);
				
				if (textWidth > MAX_LABEL_WIDTH) {
					GC gc = new GC(dropdownLabel);
					dropdownLabel.setText(TextUtils.rightTruncateString(text, gc, MAX_LABEL_WIDTH - 10));
					gc.dispose();
				} else {
					dropdownLabel.setText(text);
				}
				
				requestLayout();
				return MoreFutures.immediateNull();
			});
	}

	@Override
	public void setControlEnabled(final boolean isEnabled) {
		// Not sent to the main thread. It only sets the flag that performMouseDownAction checks on
		// the next click.
		this.isDropDownEnabled = isEnabled;
	}

	private void performMouseDownAction() {
		if (!isDropDownEnabled) {
			return;
		}
		
		if (isButtonBehaviorEnabled) {
			onButtonClickedAction.run();
		} else {
			// A menu that has never been filled has no items and is not opened.
			if (dropDown.getItemCount() > 0) {
				showDropdown();	
			}			
		}
	}

	private void showDropdown() {
		for (MenuItem item : dropDown.getItems()) {
			// The match ignores case, so text that differs only in case still gets checked.
			if ((item.getText()).equalsIgnoreCase(selectedValue)) {
				item.setSelection(true);
			}
		}
		
		// Places the menu below the parent's top-left corner, lower by the label's height plus 20
		// px.
		dropDown.setLocation(getParent().toDisplay(0, dropdownLabel.getBounds().height + 20));
		dropDown.setVisible(true);
	}

	private int calculateTextWidth(Drawable drawable, String text) {
		GC gc = new GC(drawable);
		Point textSize = gc.textExtent(text);
		gc.dispose();
		return textSize.x;
	}

	/**
	 * Sets the label's width hint to the text width, capped at maxWidth,
	 * and returns the uncapped text width.
	 */
	private int getLabelMaxWidth(Label label, String text, int maxWidth) {
		int textWidth = calculateTextWidth(label, text);
		// The hint never exceeds maxWidth, and five extra pixels are added for padding. The layout
		// data is replaced with a new GridData each time.
		int hintWidth = textWidth > maxWidth ? maxWidth : textWidth;
		GridData labelGD = new GridData();
		labelGD.widthHint = hintWidth + 5;
		label.setLayoutData(labelGD);
		return textWidth;
	}

	public ButtonOrDropDownComponentImpl<TModel>.TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public class TestAccessor {
		public String getDropdownLabel() {
			return dropdownLabel.getText();
		}

		public String getSelectedValue() {
			return selectedValue;
		}

		public boolean isDropDownEnabled() {
			return isDropDownEnabled;
		}
		
		public boolean isButtonBehaviorEnabled() {
			return isButtonBehaviorEnabled;
		}
	}
}
