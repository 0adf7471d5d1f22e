// Stand-in for material's DropdownMenuEndIconDelegate (R8-minified as Y5.i_2), package-private in
// the served library: a tap on the end icon opens or closes the dropdown.
package Y5;

public class DropdownMenuEndIconDelegate {
    public boolean dropdownShown;

    /** Opens the dropdown when closed, closes it when open. */
    public void showHideDropdown() {
        dropdownShown = !dropdownShown;
    }
}
