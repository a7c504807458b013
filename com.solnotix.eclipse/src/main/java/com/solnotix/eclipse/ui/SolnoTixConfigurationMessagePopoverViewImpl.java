/*
 * A configuration popover whose body holds the tool tiles section from the base class and an exit
 * button below it. Clicking that button runs a callback that can be replaced. Header and intro
 * text come from message keys. The close-button hooks are overridden as no-ops, so no close
 * control or close action is installed. A nested accessor exposes the created widgets for
 * inspection.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SolnoTixConfigurationMessagePopoverViewImpl extends AbstractProductTilesContainerPopoverView {
	private Button exitButton;
	private Runnable onClickExitButtonAction;
	
	public SolnoTixConfigurationMessagePopoverViewImpl(Composite parent, int style) {
		super(parent, style);
		// A no-op default, so clicking the exit button is harmless until an action is set.
		onClickExitButtonAction = new EmptyRunnable();	
	}

	@Override
	void createBodySection(Composite baseComposite) {
		Composite bodySection = new Composite(baseComposite, SWT.NONE);
		bodySection.setLayout(new GridLayout(1, false));
		bodySection.setLayoutData(new GridData(SWT.FILL, SWT.TOP,  true, false));
		bodySection.setBackground(getBackground());
		
		// The tiles are created before the exit button, so the button ends up below them in the
		// single-column layout.
		createToolTilesSection(bodySection);

		exitButton = new Button(bodySection, SWT.FLAT);
		exitButton.setText(Messages.getMessage("SolnoTixConfigurationExitButton"));
		exitButton.setVisible(true);
		GridData buttonLayoutData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		exitButton.setLayoutData(buttonLayoutData);
		
		exitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the field when the click happens, so an action set after the body was
				// built is still used.
				onClickExitButtonAction.run();
			}
		});
	}

	public void setOnClickExitButtonAction(Runnable onClickExitButtonAction) {
		this.onClickExitButtonAction = onClickExitButtonAction;
	}
	
	@Override
	public void setOnCloseAction(Runnable onCloseAction) {}

	@Override
	public void setCloseButtonVisible(boolean isVisible) {}
	
	@Override
	String getHeaderText() {
		return Messages.getMessage("SolnoTixConfigurationTitle");
	}

	@Override
	String getIntroText() {
		return Messages.getMessage("SolnoTixConfigurationIntro");
	}

	@Override
	void doAddCloseButton(Composite container) {}

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public class TestAccessor {
		public String getHeaderText() {
			return headerLabel.getText();
		}

		public Image getHeaderImage() {
			return headerIcon.getImage();
		}
		
		public String getIntroText() {
			return introText.getText();
		}

		/**
		 * Returns null if the body has not been built yet or the exit button is hidden. Otherwise
		 * it returns the button's label.
		 */
		public String getButtonTextIfVisible() {		
			if (exitButton != null && exitButton.getVisible()) {
				return exitButton.getText();
			}
			
			return null;
		}
		/**
		 * Returns the tiles composite held by the base class.
		 */
		public Composite getToolsTilesComposite() {
			return toolTilesComposite;
		}
		
		public Button getExitButton() {
			return exitButton;
		}
	}
}
