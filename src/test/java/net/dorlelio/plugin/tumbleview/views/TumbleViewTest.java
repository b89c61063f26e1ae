package net.dorlelio.plugin.tumbleview.views;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class TumbleViewTest {

	static final String VIEW_ID = "net.dorlelio.plugin.tumbleview.views.TumbleView";

	@Test
	public void viewOpensThroughTheWorkbenchPage() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertInstanceOf(TumbleView.class, page.showView(VIEW_ID));
	}
}
