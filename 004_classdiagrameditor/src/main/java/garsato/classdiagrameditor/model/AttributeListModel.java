/*
 * Gives ClassModel a separate list type for its attributes; all behaviour is inherited.
 */
package garsato.classdiagrameditor.model;

public class AttributeListModel extends ListModel {
}
