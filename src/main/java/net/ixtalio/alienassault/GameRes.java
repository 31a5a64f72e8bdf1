/*
 * Holds the game's bitmaps in public static fields, so any class can draw them without a Context
 * of its own. loadResources decodes each drawable from the application resources into these fields
 * and sets resourcesLoaded only after the last one is assigned. purgeResources clears the flag
 * first and then drops every reference. Before the first load and after a purge, every image field
 * is null and the flag is false, so code that draws must load again before using them.
 */
package net.ixtalio.alienassault;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GameRes
{
    public static Bitmap mBackgroundImage;
    public static Bitmap mTurretImage;
    public static Bitmap mExplosionImage;
    public static Bitmap mAlienHitImage;
    /**
     * Alien and beam arrays are paired by index: mAlienImages[k] is decoded from alienk and
     * mAlienBeamImages[k] from alienkbeam, for k from 0 to 2, so one index selects both images for
     * an alien type.
     */
    public static Bitmap[] mAlienImages;
    public static Bitmap[] mAlienBeamImages;
    /**
     * Seven entries, where index k comes from drawable cityk, so valid indexes run from 0 to 6.
     */
    public static Bitmap[] mCityImages;
    public static Bitmap mBarrelImage;
    /**
     * Set true as the final step of loadResources, so a true value means every field above has
     * been assigned.
     */
    public static boolean resourcesLoaded = false;

    public static void loadResources(Context context)
    {
        // get application resources
        Resources appResources = context.getResources();

        // load the level background image
        mBackgroundImage = BitmapFactory.decodeResource(appResources,
                R.drawable.sky);

        // load city images
        mCityImages = new Bitmap[7];
        mCityImages[0] = BitmapFactory.decodeResource(appResources,
                R.drawable.city0);
        mCityImages[1] = BitmapFactory.decodeResource(appResources,
                R.drawable.city1);
        mCityImages[2] = BitmapFactory.decodeResource(appResources,
                R.drawable.city2);
        mCityImages[3] = BitmapFactory.decodeResource(appResources,
                R.drawable.city3);
        mCityImages[4] = BitmapFactory.decodeResource(appResources,
                R.drawable.city4);
        mCityImages[5] = BitmapFactory.decodeResource(appResources,
                R.drawable.city5);
        mCityImages[6] = BitmapFactory.decodeResource(appResources,
                R.drawable.city6);

        // load turret image
        mTurretImage = BitmapFactory.decodeResource(appResources,
                R.drawable.turret_base);

        // load explosion image
        mExplosionImage = BitmapFactory.decodeResource(appResources,
                R.drawable.explode);

        mAlienHitImage = BitmapFactory.decodeResource(appResources,
                R.drawable.alien_hit);

        // load alien images
        mAlienImages = new Bitmap[3];
        mAlienImages[0] = BitmapFactory.decodeResource(appResources,
                R.drawable.alien0);
        mAlienImages[1] = BitmapFactory.decodeResource(appResources,
                R.drawable.alien1);
        mAlienImages[2] = BitmapFactory.decodeResource(appResources,
                R.drawable.alien2);

        // load alien beam images
        mAlienBeamImages = new Bitmap[3];
        mAlienBeamImages[0] = BitmapFactory.decodeResource(appResources,
                R.drawable.alien0beam);
        mAlienBeamImages[1] = BitmapFactory.decodeResource(appResources,
                R.drawable.alien1beam);
        mAlienBeamImages[2] = BitmapFactory.decodeResource(appResources,
                R.drawable.alien2beam);

        // load turret barrel image
        mBarrelImage = BitmapFactory.decodeResource(appResources,
                R.drawable.barrel);

        // flag that the system resources are loaded
        resourcesLoaded = true;
    }

    /**
     * Setting the references to null lets the decoded bitmaps be garbage collected once no other
     * object holds them; the flag is cleared before the fields so it never reports loaded while
     * they are being emptied.
     */
    public static void purgeResources()
    {
        // flag that the resources are no longer loaded
        resourcesLoaded = false;

        mBackgroundImage = null;
        mCityImages = null;
        mTurretImage = null;
        mExplosionImage = null;
        mAlienHitImage = null;
        mAlienImages = null;
        mAlienBeamImages = null;
        mBarrelImage = null;
    }
}
