// Stand-in for the settings SDK's instance creator (see README).
package g.main;

public abstract class ain {
    public abstract <T> T create(Class<T> c);
}
