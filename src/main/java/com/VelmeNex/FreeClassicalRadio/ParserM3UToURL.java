/*
 * Fetches a radio playlist over HTTP and pulls out one stream URL from it, or null when it cannot.
 * The ext value chooses the parsing: m3u returns the first line containing "http", pls the text
 * from the first "http" on, and m3u8 the first #EXTINF entry. The call blocks on the network, so
 * MyService runs it from the player's loading thread.
 */
package com.VelmeNex.FreeClassicalRadio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserM3UToURL {



    /**
     * Downloads the playlist at urlString and returns the first line containing "http" (for m3u8,
     * the first entry's URL). Returns null on a malformed URL, an I/O error or no such line.
     */
    public static String parse(String urlString, String ext) {
        try {

            URL url = new URL(urlString);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

            InputStream inputStream = httpConn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer ret = new StringBuffer();
            String line;






            // Any ext other than "m3u8" or "m3u" takes the pls branch.
            if (ext.equals("m3u8"))  // if is m3u8 file
            {

                try {
                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    String line2;
                    Pattern pattern = Pattern.compile("\\d+");
                    HashMap<String, Integer> advPlaylist = null;
                    Matcher matcher = null;

                    while ((line2 = reader2.readLine()) != null) {
                        if (line2.contains("#EXTM3U")) {
                            // The map is created only on the #EXTM3U header; being linked, it
                            // keeps entries in playlist order, and re-adding a URL keeps its first
                            // position.
                            advPlaylist = new LinkedHashMap<String, Integer>();
                        } else if (line2.contains("#EXTINF")) {
                            matcher = pattern.matcher(line2);
                            matcher.find();
                            // The URL is taken to be the line right after its #EXTINF line.
                            String url2 = reader2.readLine();
                            // The first digit run of the #EXTINF line, e.g. "#EXTINF:128,Name"
                            // gives 128 and "#EXTINF:-1,Name" gives 1 as the minus is not matched.
                            int rate = Integer.parseInt(matcher.group(0));
                            advPlaylist.put(url2, rate);
                        }
                    }


                    reader2.close();
                    // The first entry, in the playlist's order.
                    if (advPlaylist != null && !advPlaylist.isEmpty()) {
                        httpConn.disconnect();
                        return advPlaylist.keySet().iterator().next();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else if (ext.equals("m3u"))// if is m3u file
            {
                while((line = reader.readLine()) != null)
                {
                    // The whole line is returned, so an m3u line must hold just the URL.
                    if (line.contains("http"))
                    {

                        httpConn.disconnect();
                        reader.close();
                        inputStream.close();
                        return line;
                    }
                    ret.append(line);
                }


            }
            else                // else, e.g. pls file
            {
                while((line = reader.readLine()) != null)
                {
                    if (line.contains("http"))
                    {

                        httpConn.disconnect();
                        reader.close();

                        // Cuts off any key before the URL, e.g. "File1=http..." becomes the text
                        // from "http" on.
                        String returnval = line.substring(line.indexOf("http"));

                        Log.e("line", returnval);

                        return returnval;
                    }
                    ret.append(line);


                }
            }

            // Reached when no branch found a URL, including an m3u8 with no entries; resources are
            // closed and null is returned.
            httpConn.disconnect();
            reader.close();
            inputStream.close();

        }
        catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }



}
