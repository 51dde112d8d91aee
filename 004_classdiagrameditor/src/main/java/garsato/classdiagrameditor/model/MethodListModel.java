/*
 * Gives ClassModel a separate list type for its methods; all behaviour is inherited.
 */
package garsato.classdiagrameditor.model;

public class MethodListModel extends ListModel {
}
