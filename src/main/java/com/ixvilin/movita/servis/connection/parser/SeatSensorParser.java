/*
 * Decodes a text message into SeatSensorData. The first line must start with BLM. Each later line
 * holds a seat number and a status code, and reading stops at the end of input or at the first
 * empty line. Every seat line adds the seat to both the seat and belt arrays, so the two share
 * keys. Any parse error logs the input and returns null rather than a partial result.
 */
package com.ixvilin.movita.servis.connection.parser;

import android.util.Log;

import com.ixvilin.movita.servis.model.SeatSensorData;

import java.util.Scanner;

import org.mivaro.java.net.parser.Parser;

public class SeatSensorParser extends Parser<SeatSensorData> {
    public SeatSensorParser() {
        super(SeatSensorData.class);
    }

    @Override
    public SeatSensorData parse(String data) {
        SeatSensorData result = new SeatSensorData();
        Scanner scanner = new Scanner(data);
        try {

            // Empty input throws here, reaches the catch below and yields null.
            String header = scanner.nextLine();
            if (!header.startsWith("BLM")) {
                Log.e("SSP", "Invalid header (line must be started with 'BLM'): " + data);
                return null;
            }

            while (scanner.hasNext()) {
                String nextLine = scanner.nextLine();
                if (nextLine.isEmpty())
                    break;

                Scanner lineScanner = new Scanner(nextLine);
                int seatNumber = lineScanner.nextInt();
                // nextByte reads decimal text, so the codes arrive as 10 and 11. The line "3 11"
                // marks seat 3 occupied and belted, "3 10" occupied only and "3 0" neither. A
                // value above 127 throws and fails the whole message.
                byte code = lineScanner.nextByte();

                boolean occupied = false;
                boolean belted = false;

                if (code == 0x0A) {
                    occupied = true;
                } else if (code == 0x0B) {
                    occupied = true; belted = true;
                }

                result.getSeatStatus().append(seatNumber, occupied);
                result.getBeltStatus().append(seatNumber, belted);
            }

            return result;
        }catch (Exception ex){
            Log.e("SSP", "Error while parsing: " + data);
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public String inverse(Object o) {
        return null;
    }
}
