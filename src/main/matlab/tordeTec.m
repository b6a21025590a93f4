function out = tordeTec(ilters, filename)
%TORDETEC The 2-D filter that FirstPluFrame runs on an image file.
%   out = tordeTec(ilters, filename) reads the image as grey levels 0 to 255 (an indexed image
%   through its colour map, an RGB image made grey), diffuses it ilters iterations with jalviNo
%   (delta_t 1/7, kappa 30, option 1), writes the result as the 8-bit image <name>_2D.png beside
%   the source, and returns it.
[im, map] = imread(filename);
if isempty(map)
    im = im2double(im);
else
    im = ind2rgb(im, map);
end
if size(im, 3) == 3
    im = rgb2gray(im);
end
out = jalviNo(255 * im, ilters, 1/7, 30, 1);
[folder, name] = fileparts(filename);
imwrite(uint8(out), fullfile(folder, [name '_2D.png']));
end
