package cbg.photo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages color objects for this component.
 */
public class ColorManager {
	
	/**
	 * Untyped map, created empty with each instance.
	 */
	protected Map colors = new HashMap();
	
}
