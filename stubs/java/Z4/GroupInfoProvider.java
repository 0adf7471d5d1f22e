// Stand-in for fetch2's GroupInfoProvider (minified Z4.e_2; fetch2 is not served): what a listener
// coordinator asks for the state of a download group.
package Z4;

public class GroupInfoProvider {
}
