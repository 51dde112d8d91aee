/*
 * Checked exception with no state or message of its own beyond what Exception supplies.
 */
package cbg.photo;

public class InvalidOptionsException extends Exception {
  
}
