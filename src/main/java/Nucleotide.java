/*
 * Converts between nucleotide codes and the bases they cover. unpack expands a code into bases,
 * and the two- and three-argument pack methods fold bases back into a code. Validity checks test
 * membership in the code string.
 */
import java.io.Serializable;

public class Nucleotide implements Serializable
{

  /**
   * The first 22 characters line up with the rows of bases by index; the last 10 are the
   * multi-base codes, which match multiCode.
   */
  public static final String code = "agctAGCT-.mrwsykMRWSYKvhdbVHDBnN";
  /**
   * Index i pairs with multiBases[i]; for example, 'v' maps to "acg".
   */
  public static final String multiCode = "vhdbVHDBnN";

  /**
   * Rows 10–15 hold ordered pairs for the lowercase two-base codes, and rows 16–21 hold the
   * reversed pairs for the uppercase ones. So pack('a','c') finds row 10 and returns 'm', while
   * pack('c','a') finds row 16 and returns 'M'.
   */
  public static final char[][] bases =

  {
      //single bases
      {'a', 'a'},
      {'g', 'g'},
      {'c', 'c'},
      {'t', 't'},
      {'a', 'a'},
      {'g', 'g'},
      {'c', 'c'},
      {'t', 't'},
      {'-', '-'},

      {'.', '.'},
      //double bases
      {'a', 'c'},
      {'a', 'g'},
      {'a', 't'},
      {'c', 'g'},
      {'c', 't'},
      {'g', 't'},
      {'c', 'a'},
      {'g', 'a'},
      {'t', 'a'},
      {'g', 'c'},
      {'t', 'c'},
      {'t', 'g'}
  };

  public static final String[] multiBases = new String[]
  {
      "acg",
      "act",
      "agt",
      "cgt",
      "acg",
      "act",
      "agt",
      "cgt",
      "acgt",
      "acgt"};

  /**
   * Multi-base codes get a new array. Other codes return the table row itself, so callers must not
   * change it.
   */
  public static char[] unpack(char base) throws IllegalArgumentException
  {
    if (Nucleotide.isInvalidCharacter(base))
    {
      throw new IllegalArgumentException(
          "Invalid nucleotide character: "+ base);
    }

    if (Nucleotide.multiCode.indexOf(base) != -1)
    {
      String _base = multiBases[multiCode.indexOf(base)];
      char[] multi = new char[_base.length()];
      for (int i = 0; i < multi.length; i++)
      {
        multi[i] = _base.charAt(i);
      }
      return multi;
    }
    if (Nucleotide.code.indexOf(base) != -1)
    {
      return bases[code.indexOf(base)];
    }

    return null;
  }

  /**
   * 把两个核苷酸转换为一个,处理单核苷酸
   */
  static public char pack(char base1, char base2)
  {
    // Input is lowercased, so 'A' and 'a' both match row 0 first and pack to 'a'. An unmatched
    // pair gives 'n'.
    char charInLowerCase = Character.toLowerCase(base1);
    char charInLowerCase2 = Character.toLowerCase(base2);

    for (int i = 0; i < bases.length; i++)
    {
      if (charInLowerCase == bases[i][0] && charInLowerCase2 == bases[i][1])
      {
        return Nucleotide.code.charAt(i);
      }
    }
    return 'n';
  }

  /**
   * 把三个支持的核苷酸三联体转换为一个
   */
  static public char pack(char base1, char base2, char base3)
  {
    // Returns the first multi-base entry that contains all three bases, so order and repeats do
    // not matter. For example, pack('g','a','a') matches "acg" and returns 'v'.
    char charInLowerCase = Character.toLowerCase(base1);
    char charInLowerCase2 = Character.toLowerCase(base2);
    char charInLowerCase3 = Character.toLowerCase(base3);

    for (int i = 0; i < multiBases.length; i++)
    {
      String b = multiBases[i];
      if (b.indexOf(charInLowerCase) != -1 && b.indexOf(charInLowerCase2) != -1 &&
          b.indexOf(charInLowerCase3) != -1)
      {
        return multiCode.charAt(i);
      }
    }
    return 'n';
  }

  static public boolean isAmbiguous(char aChar)
  {
    // ambiguity codes start at index 10 ('m')
    if (code.indexOf(aChar) > 9)
    {
      return true;
    }
    return false;
  }

  static public boolean isValidCharacter(char base1)
  {
    if (code.indexOf(base1) != -1)
    {
      return true;
    }
    return false;
  }

  static public boolean isInvalidCharacter(char base1)
  {
    if (code.indexOf(base1) == -1)
    {
      return true;
    }
    return false;
  }
}
