/*
 * Stand-in for the material tabs library's MaterialTabListener (no registry serves that
 * library): told by a MaterialTabHost when one of its tabs is selected, reselected or left.
 */
package unnamed;

public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
