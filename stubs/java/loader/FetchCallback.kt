// Stand-in for a fetch2 internal callback the app's SwitchDispatcher lists among its supertypes;
// the app calls no member of it.
package loader

interface FetchCallback
