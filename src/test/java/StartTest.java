import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends MidletHarness {

	@Test
	public void startShowsTheRootsInTheLeftPane() throws Exception {
		MrAn midlet = start("memory");
		assertEquals("/", midlet.leftPane.currentPath);
		assertTrue(Arrays.asList(midlet.leftPane.entries).containsAll(Arrays.asList("c/", "e/")));
		assertSame(midlet.rightPane, midlet.leftPane.parent);
		assertSame(midlet.leftPane, midlet.rightPane.parent);
		assertFalse(midlet.secondPaneActive);
	}
}
