/*
 * Holds one permission name constant, grouped under a nested permission class.
 */
package melvozo.aidstest.app;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE =
        "sampledev.aidstest.permission.C2D_MESSAGE";
  }

}
