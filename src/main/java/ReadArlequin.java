/*
 * Parses an Arlequin project file into a Vector of Haplotype objects, one per sample data line,
 * each with its sequence and count. A first pass splices any EXTERN haplotype file into the line
 * list as an inline HaplList block. A second pass follows the current bracketed section through
 * isKeyword and collects Profile settings, haplotype definitions and sample rows. Sample rows are
 * then matched by name to the collected sequences, so every sampled haplotype needs a non-empty
 * sequence somewhere in the input.
 */
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ReadArlequin
    extends ReadSeqFile
{

    public ReadArlequin()
    {
    }

    public Vector readSeq(String fileName)
        throws IOException
    {
        char missingData = 63;
        // Counts are read as absolute unless the Profile sets Frequency to something other than
        // ABS; the flag only affects sample rows read after it is set.
        boolean absoluteFrequency = true;
        // Name and sequence pairs from both the HaplotypeDefinition and Samples sections, in file
        // order; the final lookup takes the first non-empty one with a matching name.
        Vector oneLines = new Vector(500);
        // One entry per sample data row with its name and count; repeated names are not merged.
        Vector allSampleInArlequins = new Vector(500);
        Vector allHaplotype = new Vector(500);
        int sampleSize = 0;
        // Both # and // comments are stripped and blank lines dropped, so every entry here is
        // trimmed and non-empty.
        List lines = readLineToLine(fileName, commentNotations);
        // lines.size() is re-read on each pass, so lines spliced in below are scanned too,
        // including any EXTERN line inside the spliced file.
        for(int j = 0; j < lines.size(); j++)
        {
            String line = (String)lines.get(j);
            if(line.indexOf("EXTERN") != -1)
            {
                // Turning '=' into a space makes HaplList = EXTERN "hap.txt" split into exactly
                // three tokens, the last being the quoted file name.
                line = line.replace('=', ' ');
                StringTokenizer stringtokenizer = new StringTokenizer(line);
                if(stringtokenizer.countTokens() != 3)
                    throw new IOException("Wrong format when import extern haplotype file.");
                stringtokenizer.nextToken();
                stringtokenizer.nextToken();
                line = stringtokenizer.nextToken();
                // Blanking the quotes and trimming leaves the bare path that is passed to
                // readLineToLine.
                line = line.replace('"', ' ');
                line = line.trim();
                int k = j + 1;
                // The external file is read with no comment markers, so # and // text in it is
                // kept; the added closing brace ends the inline block.
                List newLines = readLineToLine(line, null);
                newLines.add("}");
                lines.addAll(k, newLines);
                // The EXTERN line becomes HaplList={ so the spliced lines read like an inline
                // list; that header contains '=', so the HaplotypeDefinition case skips it.
                lines.set(j, "HaplList={");
            }
        }

        HapListInArlequin hapListInArlequin = null;
        // -1 means no section has been seen; lines before the first recognised header fall to the
        // default case and are ignored.
        int keyword = -1;
        for(int l = 0; l < lines.size(); l++)
        {
            String line = (String)lines.get(l);
            // A header line only switches the section and is never parsed as data; a bracketed
            // line that is not a known header returns -1 and is handled as data of the current
            // section.
            if(isKeyword(line) != -1)
                keyword = isKeyword(line);
            else
            switch(keyword)
            {
            // Content of the Data, DistanceMatrix, Structure and Mantel sections is skipped.
            case IN_DATA:
            case IN_DISTANCEMATRIX:
            case IN_STRUCTURE:
            case IN_MANTEL:
            default:
                break;

            case IN_PROFILE:
                // Every Profile line must be a key=value pair; one without '=' aborts the whole
                // read.
                if(line.indexOf("=") == -1)
                    throw new IOException("Wrong format in Profile section.\n" + (String)lines.get(l));
                line = line.replace('=', ' ');
                StringTokenizer stringtokenizer1 = new StringTokenizer(line);
                // A value containing spaces gives more than two tokens, and such lines are
                // ignored, as are keys not tested below.
                if(stringtokenizer1.countTokens() != 2)
                    break;
                String key = stringtokenizer1.nextToken();
                // Keys match case-insensitively, but the DataType value must be exactly DNA, and
                // only an exact ABS keeps absolute counts; any other Frequency value selects
                // relative frequencies.
                if(key.compareToIgnoreCase("DataType") == 0)
                {
                    if(!stringtokenizer1.nextToken().equals("DNA"))
                        throw new IOException("DataType should be DNA in Profile section.\n" + (String)lines.get(l));
                } else
                if(key.compareToIgnoreCase("MissingData") == 0)
                    missingData = stringtokenizer1.nextToken().charAt(0);
                else
                if(key.compareToIgnoreCase("Frequency") == 0)
                    if(stringtokenizer1.nextToken().equals("ABS"))
                        absoluteFrequency = true;
                    else
                        absoluteFrequency = false;
                break;

            case IN_HAPLOTYPEDEFINITION:
                // Lines with '=' are block headers such as HaplList={ and are skipped; the rest
                // are name and sequence rows.
                if(line.indexOf("=") == -1)
                {
                    // Only '}' is blanked, so a lone closing-brace line empties out and is
                    // skipped, while a row sharing its line with the brace keeps its content.
                    line = line.replace('}', ' ').trim();
                    if(line.length() > 0)
                    {
                        StringTokenizer stringtokenizer2 = new StringTokenizer(line);
                        if(stringtokenizer2.countTokens() < 2)
                            throw new IOException("Wrong format of HaplList in HaplotypeDefinition section.\n" + (String)lines.get(l));
                        String hapName = stringtokenizer2.nextToken();
                        String seq;
                        // Joining the remaining tokens drops the spaces between sequence chunks:
                        // for h1 ACG TTA the sequence is ACGTTA.
                        for(seq = ""; stringtokenizer2.hasMoreTokens(); seq = seq + stringtokenizer2.nextToken());
                        if(seq.length() > 0)
                            oneLines.add(new HapListInArlequin(hapName, seq));
                    }
                }
                break;

            case IN_SAMPLES:
                // Only SampleSize is read from key=value lines; SampleName, SampleData={ and other
                // such headers are passed over.
                if(line.indexOf("=") != -1)
                {
                    line = line.replace('=', ' ');
                    StringTokenizer stringtokenizer3 = new StringTokenizer(line);
                    if(stringtokenizer3.countTokens() == 2 && stringtokenizer3.nextToken().compareToIgnoreCase("SampleSize") == 0)
                    {
                        String sampleSizeToken = stringtokenizer3.nextToken();
                        try
                        {
                            // SampleSize must come before the data lines it scales; before that
                            // sampleSize is 0 and every relative frequency rounds to 0.
                            sampleSize = Integer.valueOf(sampleSizeToken).intValue();
                        }
                        catch(NumberFormatException numberformatexception)
                        {
                            throw new IOException("Wrong format of SampleSize in Samples section.\n" + (String)lines.get(l));
                        }
                    }
                } else
                {
                    line = line.replace('}', ' ').trim();
                    if(line.length() > 0)
                    {
                        StringTokenizer stringtokenizer4 = new StringTokenizer(line);
                        // A row is a name, then a count or relative frequency, then optional
                        // sequence tokens; a row without a sequence still records its count and
                        // relies on a sequence given elsewhere.
                        if(stringtokenizer4.countTokens() >= 2)
                        {
                            String hapName = stringtokenizer4.nextToken();
                            int count = 0;
                            try
                            {
                                // A relative frequency is scaled by the SampleSize read so far:
                                // SampleSize=20 and 0.15 give round(3.0) = 3.
                                if(absoluteFrequency)
                                    count = Integer.valueOf(stringtokenizer4.nextToken()).intValue();
                                else
                                    count = (int)Math.round((double)sampleSize * Double.valueOf(stringtokenizer4.nextToken()).doubleValue());
                            }
                            catch(NumberFormatException numberformatexception1)
                            {
                                throw new IOException("Wrong format of SampleData in Samples section.\n" + (String)lines.get(l));
                            }
                            String seq;
                            for(seq = ""; stringtokenizer4.hasMoreTokens(); seq = seq + stringtokenizer4.nextToken());
                            allSampleInArlequins.add(new SampleInArlequin(hapName, count));
                            // Kept as the most recent row so that a following single-token line
                            // can extend its sequence.
                            hapListInArlequin = new HapListInArlequin(hapName, seq);
                            oneLines.add(hapListInArlequin);
                        } else
                        if(stringtokenizer4.countTokens() == 1)
                        {
                            // A lone token continues the previous row's sequence and is appended
                            // without a separator; with no previous row it is only printed as a
                            // warning.
                            if(hapListInArlequin != null)
                                hapListInArlequin.seq += line;
                            else
                                System.out.println("Warning! " + line);
                        }
                    }
                }
                break;
            }
        }

        // Rows that never got a sequence are removed so the lookup below can reach a later row
        // with the same name that has one; i1-- rechecks the element shifted into the freed slot.
        for(int i1 = 0; i1 < oneLines.size(); i1++)
        {
            String seq = ((HapListInArlequin)oneLines.get(i1)).seq;
            if(seq.length() == 0)
            {
                oneLines.remove(i1);
                i1--;
            }
        }

        for(int j1 = 0; j1 < allSampleInArlequins.size(); j1++)
        {
            SampleInArlequin sampleInArlequin = (SampleInArlequin)allSampleInArlequins.get(j1);
            String name = sampleInArlequin.getName();
            int count = sampleInArlequin.getCount();
            String seq = "";
            // Linear search in file order; the first entry with this exact, case-sensitive name
            // supplies the sequence.
            for(int l1 = 0; l1 < oneLines.size(); l1++)
            {
                HapListInArlequin hapListInArlequin1 = (HapListInArlequin)oneLines.get(l1);
                if(hapListInArlequin1.getName().equals(name))
                {
                    seq = hapListInArlequin1.getSeq();
                    break;
                }
            }

            // A sampled name with no sequence anywhere aborts the read instead of producing an
            // empty haplotype.
            if(seq.length() == 0)
                throw new IOException("Can not find the sequence of " + name + " haplotype.");
            Haplotype haplotype = new Haplotype(seq, name);
            haplotype.setCount(count);
            allHaplotype.add(haplotype);
        }

        // Input without sample rows is rejected even if haplotypes were defined.
        if(allHaplotype.isEmpty())
            throw new IOException("Empty content for Arlequin format.");
        else
            return allHaplotype;
    }

    /**
     * Returns the section code for a header line, or -1. Every '[' and ']' is blanked before an
     * upper-case comparison, so [Profile], [[Samples]] and [ data ] are all recognised.
     */
    private static int isKeyword(String line)
    {
        if(line.indexOf("[") == -1)
            return -1;
        line = line.replace('[', ' ');
        line = line.replace(']', ' ');
        line = line.trim();
        line = line.toUpperCase();
        if(line.equals("PROFILE"))
            return IN_PROFILE;
        if(line.equals("DATA"))
            return IN_DATA;
        if(line.equals("HAPLOTYPEDEFINITION"))
            return IN_HAPLOTYPEDEFINITION;
        if(line.equals("DISTANCEMATRIX"))
            return IN_DISTANCEMATRIX;
        if(line.equals("SAMPLES"))
            return IN_SAMPLES;
        if(line.equals("STRUCTURE"))
            return IN_STRUCTURE;
        return !line.equals("MANTEL") ? -1 : IN_MANTEL;
    }

    /**
     * Section codes returned by isKeyword and switched on in readSeq; -1 stands for no section.
     */
    protected static final int IN_PROFILE = 0;
    protected static final int IN_DATA = 1;
    protected static final int IN_HAPLOTYPEDEFINITION = 2;
    protected static final int IN_DISTANCEMATRIX = 3;
    protected static final int IN_SAMPLES = 4;
    protected static final int IN_STRUCTURE = 5;
    protected static final int IN_MANTEL = 6;
}
