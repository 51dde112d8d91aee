package cbg.photo.util;

import java.util.prefs.Preferences;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Preference store backed by {@link Preferences}.
 */
public class Prefs implements IPreferenceStore {

  /** list of all property change listeners that have been registered */
  private ListenerList listeners = new ListenerList();

  /** holding the user preferences store */
  private Preferences prefs;
  /** user default preferences store */
  private Preferences defaults;
  /**
   * <code>true</code> if saving is needed at some point, <code>false</code> otherwise. Is
   * initialized with <code>false</code>.
   */
  private boolean dirty = false;

  /**
   * Initialize the PreferenceStore with the Preferences. Use the <code>setDefault*</code>
   * methods to set the default values.
   * 
   * @param preferences preferences store to use.
   */
  public Prefs(final Preferences preferences) {
    prefs = preferences;
    // Defaults live in one fixed user node shared by every Prefs instance, whatever node is passed
    // in.
    defaults = Preferences.userRoot().node("/i12n/ui.defaults");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#addPropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener)
   */
  public void addPropertyChangeListener(final IPropertyChangeListener listener) {
    listeners.add(listener);
  }

  /**
   * Fires the given property change event. Has no affect if there are no listeners registered.
   * 
   * @param property the name of the property that changed
   * @param oldValue old value object
   * @param newValue new value object
   */
  public void firePropertyChangeEvent(String property, Object oldValue, Object newValue) {
    Object[] list = listeners.getListeners();
    // Fires only when listeners exist and the value differs; a null old value always fires.
    if ((list.length > 0) && ((oldValue == null) || (!oldValue.equals(newValue)))) {
      final PropertyChangeEvent pe = new PropertyChangeEvent(this, property, oldValue, newValue);
      for (int i = 0; i < list.length; i++) {
        IPropertyChangeListener l = (IPropertyChangeListener) list[i];
        l.propertyChange(pe);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#getBoolean(java.lang.String)
   */
  public boolean getBoolean(String name) {
    // A stored value wins; otherwise the defaults node, then false.
    return prefs.getBoolean(name, getDefaultBoolean(name));
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultBoolean(java.lang.String)
   */
  public boolean getDefaultBoolean(String name) {
    return defaults.getBoolean(name, false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#getDefaultString(java.lang.String)
   */
  public String getDefaultString(String name) {
    // Empty string when no default has been set, so getString never yields null.
    return defaults.get(name, "");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#getString(java.lang.String)
   */
  public String getString(String name) {
    return prefs.get(name, getDefaultString(name));
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#needsSaving()
   */
  public boolean needsSaving() {
    return dirty;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String, boolean)
   */
  public void setDefault(String name, boolean value) {
    // Defaults are written straight into the persistent node; no event is fired and dirty is not
    // set.
    defaults.putBoolean(name, value);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String, int)
   */
  public void setDefault(String name, int value) {
    defaults.putInt(name, value);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#setDefault(java.lang.String, java.lang.String)
   */
  public void setDefault(String name, String defaultObject) {
    defaults.put(name, defaultObject);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#setToDefault(java.lang.String)
   */
  public void setToDefault(String name) {
    // Removing the key makes the getters fall back to the defaults; no event is fired and dirty is
    // unchanged.
    prefs.remove(name);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String, boolean)
   */
  public void setValue(String name, boolean value) {
    final boolean old = getBoolean(name);
    // Compared against the effective value including the default, so setting a value equal to an
    // unset default stores nothing.
    if (old != value) {
      prefs.putBoolean(name, value);
      // dirty is set here and by the string setter, and never cleared in this class.
      dirty = true;
      firePropertyChangeEvent(name, old ? Boolean.TRUE : Boolean.FALSE,
        value ? Boolean.TRUE : Boolean.FALSE);
    }
  }

/*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.preference.IPreferenceStore#setValue(java.lang.String, java.lang.String)
   */
  public void setValue(String name, String value) {
    final String old = getString(name);
    // A value differing from the stored or default value is written, marks the store dirty and
    // notifies listeners.
    if ((old == null) || !old.equals(value)) {
      prefs.put(name, value);
      dirty = true;
      firePropertyChangeEvent(name, old, value);
    }
  }
  public void removePropertyChangeListener(final IPropertyChangeListener listener) {
    listeners.remove(listener);
  }

  public boolean contains(String name) {
    return prefs.get(name, null) != null || defaults.get(name, null) != null;
  }

  public boolean isDefault(String name) {
    // No stored value, or one equal to the default.
    final String value = prefs.get(name, null);
    return value == null || value.equals(defaults.get(name, null));
  }

  public double getDefaultDouble(String name) {
    return defaults.getDouble(name, 0);
  }

  public float getDefaultFloat(String name) {
    return defaults.getFloat(name, 0);
  }

  public int getDefaultInt(String name) {
    return defaults.getInt(name, 0);
  }

  public long getDefaultLong(String name) {
    return defaults.getLong(name, 0);
  }

  public double getDouble(String name) {
    return prefs.getDouble(name, getDefaultDouble(name));
  }

  public float getFloat(String name) {
    return prefs.getFloat(name, getDefaultFloat(name));
  }

  public int getInt(String name) {
    return prefs.getInt(name, getDefaultInt(name));
  }

  public long getLong(String name) {
    return prefs.getLong(name, getDefaultLong(name));
  }

  public void setDefault(String name, double value) {
    defaults.putDouble(name, value);
  }

  public void setDefault(String name, float value) {
    defaults.putFloat(name, value);
  }

  public void setDefault(String name, long value) {
    defaults.putLong(name, value);
  }

  /** Stores the value without firing an event. */
  public void putValue(String name, String value) {
    prefs.put(name, value);
    dirty = true;
  }

  public void setValue(String name, double value) {
    final double old = getDouble(name);
    if (old != value) {
      prefs.putDouble(name, value);
      dirty = true;
      firePropertyChangeEvent(name, Double.valueOf(old), Double.valueOf(value));
    }
  }

  public void setValue(String name, float value) {
    final float old = getFloat(name);
    if (old != value) {
      prefs.putFloat(name, value);
      dirty = true;
      firePropertyChangeEvent(name, Float.valueOf(old), Float.valueOf(value));
    }
  }

  public void setValue(String name, int value) {
    final int old = getInt(name);
    if (old != value) {
      prefs.putInt(name, value);
      dirty = true;
      firePropertyChangeEvent(name, Integer.valueOf(old), Integer.valueOf(value));
    }
  }

  public void setValue(String name, long value) {
    final long old = getLong(name);
    if (old != value) {
      prefs.putLong(name, value);
      dirty = true;
      firePropertyChangeEvent(name, Long.valueOf(old), Long.valueOf(value));
    }
  }
}
