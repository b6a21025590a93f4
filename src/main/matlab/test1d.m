function test1d(filename, ilters, outputfile, outputIlters)
%TEST1D 1-D diffusion of the numbers in a text file.
%   test1d(filename, ilters, outputfile, outputIlters) reads the numbers in filename as a signal,
%   diffuses it ilters iterations with priraTia (delta_t 1/4, kappa 30, option 1), and after every
%   outputIlters iterations writes the signal so far as one line of numbers to outputfile, which
%   it starts empty.
fid = fopen(filename, 'r');
signal = fscanf(fid, '%f')';
fclose(fid);
out = fopen(outputfile, 'w');
for k = 1:double(ilters)
    signal = priraTia(signal, 1, 1/4, 30, 1);
    if mod(k, double(outputIlters)) == 0
        fprintf(out, '%s\n', strtrim(sprintf('%.15g ', signal)));
    end
end
fclose(out);
end
