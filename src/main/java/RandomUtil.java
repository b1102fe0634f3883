/*
 * Keeps process-wide random generators in static fields. The Mersenne Twister and the Poisson
 * generator are created on the first request and reused afterwards, and the Poisson draws from the
 * shared twister.
 */
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister64;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * <p>Title: Util</p>
 * <p>Description: This class is to provide the singleton methods of some classes.</p>
 */
public class RandomUtil implements Serializable, Cloneable
{
  /**
   * Independent of the twister and set directly through setClassOfRandom.
   */
  public static Random random = new Random();
  public static MersenneTwister64 mersenneTwister64 = null;
  public static Poisson poisson = null;

  public static Random getClassOfRandom()
  {
    return random;
  }

  public static void setClassOfRandom(Random random)
  {
    RandomUtil.random = random;
  }

  public static MersenneTwister64 getMersenneTwister64()
  {
    if (mersenneTwister64 == null)
    {
      // Seeded with the current time as a Date.
      mersenneTwister64 = new MersenneTwister64(Calendar.getInstance().getTime());
    }
    return mersenneTwister64;
  }

  /**
   * The seed only matters on first creation; if a twister already exists, it is returned
   * unchanged.
   */
  public static MersenneTwister64 getMersenneTwister64(int seed)
  {
    if (mersenneTwister64 == null)
    {
      Date date = Calendar.getInstance().getTime();
      date.setTime(date.getTime() * seed);
      mersenneTwister64 = new MersenneTwister64(date);
    }
    return mersenneTwister64;
  }

  public static Poisson getPoisson()
  {
    if (poisson == null)
    {
      // Created with mean 0; callers such as Panmixia pass the mean on each nextInt call.
      poisson = new Poisson(0, getMersenneTwister64());
    }
    return poisson;
  }

  /**
   * s affects only a new twister; if either getter already ran, the existing objects are returned.
   */
  public static Poisson getPoisson(int s)
  {
    if (poisson == null)
    {
      poisson = new Poisson(0, getMersenneTwister64(s));
    }
    return poisson;
  }
}
